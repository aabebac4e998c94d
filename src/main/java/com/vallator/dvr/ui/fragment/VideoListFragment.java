/*
 * Lists the video files found in AppEnvironment.shareVideoDir in a three-column grid, starts the
 * player on a tap, and lets the user check several files for deletion. Lifecycle calls reload the
 * list on every resume, adapter callbacks handle taps and long taps, and EventBus events carrying
 * type 1 clear, select, select all or delete. selectionMode, selectedItems and the per-item
 * showSelector and selector flags are one shared selection state that every handler below updates.
 * The tap handlers and the delete dialog report through SelectionChangedEvent whether anything is
 * still selected. The list object is created in onCreate so it exists when onCreateView hands it
 * to the adapter.
 */
package com.vallator.dvr.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.ExLocalMediaAdapter;
import com.vallator.dvr.event.ClearEvent;
import com.vallator.dvr.event.DeleteEvent;
import com.vallator.dvr.event.SelectAllEvent;
import com.vallator.dvr.event.SelectEvent;
import com.vallator.dvr.event.SelectionChangedEvent;
import com.vallator.dvr.ui.ijk.VideoActivity;
import com.vallator.dvr.utils.FileUtils2;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link VideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoListFragment extends BaseFragment {
    /**
     * Only events whose type equals this value reach the handlers below, and every
     * SelectionChangedEvent posted here carries it.
     */
    private final static int mediaType = 1;
    /**
     * Kept in check order, grown and shrunk by taps and select-all, and emptied on each reload.
     */
    private ArrayList<FileBrowser> selectedItems = new ArrayList<>();// 被选中的元素
    /**
     * Decides whether a tap toggles a checkmark or starts playback; a reload, a clear event, a
     * confirmed delete or a tap that unchecks the last item turns it off.
     */
    private boolean selectionMode = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    /**
     * Set in onAttach, nulled in onDetach; deliverUri forwards to it only while it is set.
     */
    private OnFragmentInteractionListener listener;

    private RecyclerView recyclerView;
    private ExLocalMediaAdapter adapter;
    /**
     * Grid rows; any row that is not a FileBrowser is skipped by every loop in this class.
     */
    private ArrayList<ListItem> mediaItems;

    /**
     * Reloading also ends any selection, because loadFiles resets it.
     */
    private void refreshList() {
        loadFiles();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.xhf_delete_tips));

        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes the checked entries and deletes each one's file by path; the reload
                // below then fills the list from disk again.
                mediaItems.removeAll(selectedItems);
                for (FileBrowser fileBrowser : selectedItems) {
                    FileUtils2.deleteFile(fileBrowser.filePath);
                }
                // Leaves selection mode and reports to subscribers that no item is selected now.
                selectionMode = false;
                selectedItems.clear();
                refreshList();
                EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", false));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling keeps the selection, and re-posting true tells subscribers it is
                // still active; an empty selection posts nothing.
                if (selectedItems.size() > 0) {
                    EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", true));
                }
            }
        });
        // Dismissing with back or an outside tap runs neither button listener, so no event is
        // posted then.
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Has to run before onCreateView, because the adapter is built with this list.
     */
    private void initList() {
        mediaItems = new ArrayList<>();
    }

    /**
     * Resets the selection, refills mediaItems in place with load type 2 from the shared video
     * folder, then redraws all cells; it relies on adapter, so it may run only after onCreateView,
     * which onResume satisfies.
     */
    private void loadFiles() {
        selectionMode = false;
        selectedItems.clear();
        mediaItems.clear();
        FileOperation.getInstance().loadByType(AppEnvironment.shareVideoDir, 2, mediaItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows every file item's checkbox without changing which items are checked.
     */
    private void showSelectors() {
        for (ListItem item : mediaItems) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the checkboxes; the checked flags stay as they are.
     */
    private void hideSelectors() {
        for (ListItem item : mediaItems) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener throws a RuntimeException here.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        initList();
        // Balanced by unregister in onDetach, so events are delivered from creation until detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        initMediaViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        EventBus.getDefault().unregister(this);
    }

    /**
     * Main thread delivery, since the handler changes the adapter's data and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClear(ClearEvent event){
        if(event.type == mediaType){
            // Drops the selection and reloads, without posting a SelectionChangedEvent.
            selectionMode = false;
            selectedItems.clear();
            refreshList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeleteEvent event){
        if(event.type == mediaType){
            confirmDelete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelect(SelectEvent event){
        // Only enabling is handled: it shows the checkboxes but checks nothing, and enabled false
        // is ignored.
        if(event.type == mediaType && event.enabled == true){
            selectionMode = true;
            showSelectors();
        }
    }

    /**
     * Marks all file items shown and checked, with selectedItems holding each once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectAll(SelectAllEvent event){
        if(event.type == mediaType){
            // Emptied first so an already checked item is not listed twice.
            selectedItems.clear();
            for (ListItem item : mediaItems) {
                if (item instanceof FileBrowser) {
                    ((FileBrowser) item).showSelector = true;
                    ((FileBrowser) item).selector = true;
                    selectedItems.add((FileBrowser) item);
                }
            }
            selectionMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also ends a selection that was in progress.
        loadFiles();
    }

    private void initMediaViews(View view) {
        recyclerView = view.findViewById(R.id.rv_media);

        adapter = new ExLocalMediaAdapter(mediaItems, getActivity(), new ExLocalMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // A tap starts the player outside selection mode and toggles the checkmark inside
                // it.
                if (selectionMode == false) {
                    // selection mode not enabled
                    int videoPos = -1;

                    ArrayList<FileBrowser> videos = new ArrayList<>();
                    for (ListItem item : mediaItems) {
                        if (item instanceof FileBrowser) {
                            videos.add((FileBrowser) item);
                        }
                    }

                    for (int i = 0; i < videos.size(); i++) {
                        FileBrowser tmpFile = videos.get(i);
                        // Compares by filePath, so videoPos is an index among files only: in rows
                        // [x, a, y, b] where x and y are not files, tapping b gives 1; no match
                        // leaves -1.
                        if (tmpFile.filePath.equals(fileBrowser.filePath)) {
                            videoPos = i;
                            break;
                        }
                    }

                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    // The player gets the file list and the start index under these extra keys.
                    intent.putExtra("localMediaFileList", videos);
                    intent.putExtra("video_position", videoPos);
                    startActivity(intent);
                } else {
                    // selection mode is enabled

                    fileBrowser.selector = !fileBrowser.selector;
                    // Redraws only the tapped cell.
                    adapter.notifyItemChanged(position);
                    if (fileBrowser.selector) {
                        selectedItems.add(fileBrowser);
                    } else {
                        // Drops the first entry equal to this item from the list.
                        selectedItems.remove(fileBrowser);
                    }
                    // When the last checkmark is removed, selection mode ends and all checkboxes
                    // are hidden.
                    if (selectedItems.size() > 0) {
                        EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", true));
                    } else {
                        selectionMode = false;
                        hideSelectors();
                        EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", false));
                    }

                }
            }
        });

        adapter.setLongClickListener(new ExLocalMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                // A long tap always turns selection mode on and announces it, then toggles the
                // item; if this unchecks the only checked item, the mode stays on, unlike after a
                // plain tap.
                EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", true));
                selectionMode = true;
                showSelectors();
                fileBrowser.selector = !fileBrowser.selector;
                adapter.notifyItemChanged(position);
                if (fileBrowser.selector) {
                    selectedItems.add(fileBrowser);
                } else {
                    selectedItems.remove(fileBrowser);
                }
            }
        });
        // Gives the adapter the value 1, the same as mediaType here.
        adapter.setMediaType(1);

        // Three columns per row; the lookup below sets each row type's width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the whole row, everything else one cell
                if (adapter.getItemViewType(position) == 2) {
                    // Type 2, like any type other than 1, takes a single one of the three columns.
                    return 1;
                } else if (adapter.getItemViewType(position) == 1) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Adapter updates are declared not to change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoListFragment.
     */
    public static VideoListFragment newInstance(String param1, String param2) {
        // Arguments are stored in a Bundle so a fragment recreated by the system still has them
        // for onCreate.
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void deliverUri(Uri uri) {
        // Ignored while no host is attached.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }
}
