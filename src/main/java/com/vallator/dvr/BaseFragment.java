/*
 * Gives fragments title-bar helpers like the activity base's, but with no enable flag. initViews
 * must be called with the fragment's root view before any helper runs, because each helper writes
 * straight to the looked-up views. Button helpers take an optional background resource, text and
 * listener. They hide with INVISIBLE, which keeps the space, or with GONE in the Gone variants.
 * isNetworkConnected repeats the activity's scan against a passed-in Context.
 */
package com.vallator.dvr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vallator.dvr.utils.ToastUtils;

import dvr.oneed.com.ait_wifi_lib.util.LogUtil;

public class BaseFragment extends Fragment {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    protected TextView titleText;
    protected TextView leftText;
    protected TextView rightText;
    private ImageView rightImage;
    private ImageView leftImage;
    protected FrameLayout leftLayout;
    private FrameLayout rightLayout;

    /**
     * Looks up each view in the given root. Any id missing from that layout leaves the matching
     * field null.
     */
    protected void initViews(View v) {
        leftLayout = v.findViewById(R.id.fr_tv_left);
        leftText = v.findViewById(R.id.tv_left);
        leftImage = v.findViewById(R.id.iv_left);
        titleText = v.findViewById(R.id.tv_title);
        rightLayout = v.findViewById(R.id.fr_tv_right);
        rightText = v.findViewById(R.id.tv_right);
        rightImage = v.findViewById(R.id.iv_right);
    }

    protected void setRightVisible(boolean visible) {
        // Passes null text, which setRightButton treats as keeping the current label.
        setRightButton(null, visible, null);
    }

    /**
     * Same as setRightButton except that hiding uses GONE, so the button frees its layout space.
     * As in setRightButton, the listener goes on the text view rather than the surrounding layout.
     */
    protected void setRightButtonGone(int bgResId, String text, boolean visible, View.OnClickListener listener) {
        if (visible) {
            if (bgResId > 0) {
                rightText.setBackgroundResource(bgResId);
            }
            if (!TextUtils.isEmpty(text)) {
                rightText.setText(text);
            }
            if (listener != null) {
                rightText.setOnClickListener(listener);
            }
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * 重置左边按钮
     */
    protected void resetLeftButton() {
        // Unlike the activity version, a null listener here installs no finish() handler. The
        // background of 0 clears the left text's background.
        setLeftButton(0, null, true, null);
    }

    /**
     * @param bgResId  0表示不换背景
     * @param visible  true表示显示，fale表示不显示
     */
    protected void setRightButton(int bgResId, String text, boolean visible, View.OnClickListener listener) {
        // Empty text keeps the current label, and a bgResId of 0 or less keeps the background.
        if (visible) {
            if (bgResId > 0) {
                rightText.setBackgroundResource(bgResId);
            }
            if (!TextUtils.isEmpty(text)) {
                rightText.setText(text);
            }
            if (listener != null) {
                rightText.setOnClickListener(listener);
            }
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    protected void setRightButton(String text, boolean visible, View.OnClickListener listener) {
        setRightButton(0, text, visible, listener);
    }

    protected void setRightButtonGone(String text, boolean visible, View.OnClickListener listener) {
        setRightButtonGone(0, text, visible, listener);
    }

    protected void setLeftVisible(boolean visible) {
        setLeftButton(0, null, visible, null);
    }

    protected void showShortToast(String text) {
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), text, Toast.LENGTH_SHORT);
        }
    }


    protected void setLeftButton(int bgResId, String text, boolean visible, View.OnClickListener listener) {
        if (visible) {
            // 0 removes the background and a positive id replaces it; a negative value, for
            // example -1, leaves it unchanged.
            if (bgResId == 0) {
                leftText.setBackgroundResource(0);
            } else if (bgResId > 0) {
                leftText.setBackgroundResource(bgResId);
            }
            if (!TextUtils.isEmpty(text)) {
                leftText.setText(text);
            }
            if (listener != null) {
                leftLayout.setOnClickListener(listener);
            }
            leftText.setVisibility(View.VISIBLE);
        } else {
            // Hiding makes both the text and the image invisible; they keep their space.
            leftText.setVisibility(View.INVISIBLE);
            leftImage.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTitleText(String title) {
        setTitleText(title, true);
    }

    protected void setTitleText(String title, boolean visible) {
        if (visible) {
            if (title != null) {
                titleText.setText(title);
            }
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left, top, right and bottom are drawable resource ids, where 0 means none for that side.
     * They are applied whether or not the title is visible, and a null listener keeps any previous
     * one.
     */
    protected void setTitleDrawables(String title, int left, int top, int right, int bottom, boolean visible, View.OnClickListener listener) {
        if (visible) {
            if (title != null) {
                titleText.setText(title);
            }
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (listener != null) {
            titleText.setOnClickListener(listener);
        }
    }

    protected void setRightImageButton(int bgResId, boolean visible, View.OnClickListener listener) {
        // Hides the text with GONE and shows the image. Here bgResId sets the image's background
        // rather than its source. Passing visible false changes nothing.
        if (visible) {
            rightText.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
            if (bgResId > 0) {
                rightImage.setBackgroundResource(bgResId);
            }
            if (listener != null) {
                rightLayout.setOnClickListener(listener);
            }
            rightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否连接网络
     */
    public boolean isNetworkConnected(Context context) {
        // Uses the passed-in context for the service lookup. It returns true on the first
        // CONNECTED entry, and false for a missing service or an empty list.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos == null || infos.length <= 0) {
            return false;
        }
        for (int i = 0; i < infos.length; i++) {
            LogUtil.d(i + "===状态===" + infos[i].getState());
            LogUtil.d(i + "===类型===" + infos[i].getTypeName());
            if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

}
