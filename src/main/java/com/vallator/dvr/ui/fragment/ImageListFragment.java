/*
 * Lists the image files found in AppEnvironment.pictureDir in a three-column grid, opens the
 * viewer on a tap, and lets the user check several files for deletion. Control arrives three ways:
 * lifecycle calls, which reload the list on every resume; taps and long taps from the adapter; and
 * EventBus events whose type equals mediaType, which clear, select, select all or delete. The
 * selectionMode flag, the selectedItems list and each FileBrowser's showSelector and selector
 * flags together form one selection state. The tap handlers and the delete dialog post a
 * SelectionChangedEvent so other subscribers learn whether a selection is still active. mediaItems
 * must be created in onCreate, before onCreateView passes it to the adapter.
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
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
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
 * Use the {@link ImageListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageListFragment extends BaseFragment {
    /**
     * Compared with the type of each incoming event, so this fragment acts only on events meant
     * for the image list; it is also the type on every SelectionChangedEvent it posts.
     */
    private final static int mediaType = 0;
    /**
     * Checked items in the order they were checked: an item is added when checked and removed when
     * unchecked, and every reload empties the list.
     */
    private ArrayList<FileBrowser> selectedItems = new ArrayList<>();// 被选中的元素
    /**
     * While true, a tap toggles a checkmark instead of opening the viewer; set by a long tap, a
     * SelectEvent or select-all, and cleared by a reload, a clear event, a confirmed delete or
     * unchecking the last item with a tap.
     */
    private boolean selectionMode = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;
    /**
     * Host activity, set in onAttach and dropped in onDetach; deliverUri forwards only while it is
     * set.
     */
    private OnFragmentInteractionListener listener;

    private RecyclerView recyclerView;
    private ExLocalMediaAdapter adapter;
    /**
     * Rows of the grid; only FileBrowser entries are files, and every loop in this class skips any
     * other row.
     */
    private ArrayList<ListItem> mediaItems;

    /**
     * Reloading also wipes the selection, because loadFiles resets it.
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
                // The selected entries leave the list and each file is deleted by its path; the
                // reload below then rebuilds the list from disk.
                mediaItems.removeAll(selectedItems);
                for (FileBrowser fileBrowser : selectedItems) {
                    FileUtils2.deleteFile(fileBrowser.filePath);
                }
                // Leaves selection mode and tells subscribers that nothing is selected any more.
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
                // Cancelling keeps the selection, and posting true tells subscribers it is still
                // active; with an empty selection nothing is posted.
                if (selectedItems.size() > 0) {
                    EventBus.getDefault().post(new SelectionChangedEvent(mediaType, "", true));
                }
            }
        });
        // Back or an outside tap cancels the dialog without running either button listener, so no
        // event is posted in that case.
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    public ImageListFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before onCreateView, because initMediaViews builds the adapter with this list.
     */
    private void initList() {
        mediaItems = new ArrayList<>();
    }

    /**
     * Resets the selection, refills mediaItems in place with load type 1 from the picture folder,
     * then redraws the whole grid; it needs adapter, so it may only run after onCreateView, which
     * onResume satisfies.
     */
    private void loadFiles() {
        selectionMode = false;
        selectedItems.clear();
        mediaItems.clear();
        FileOperation.getInstance().loadByType(AppEnvironment.pictureDir, 1, mediaItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the checkbox of every file item and leaves the checked flags as they are.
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
     * Hides the checkboxes again; checked flags are not reset here.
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
        // A host that does not implement the listener fails at once with a RuntimeException.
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
        // Paired with unregister in onDetach, so the subscriber methods below receive events from
        // creation until detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        initMediaViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the adapter's data and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClear(ClearEvent event){
        if(event.type == mediaType){
            // Ends the selection and reloads from disk; unlike the tap handlers, this posts no
            // SelectionChangedEvent.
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
        // A SelectEvent with enabled false is ignored; enabling only shows the checkboxes and
        // checks no item.
        if(event.type == mediaType && event.enabled == true){
            selectionMode = true;
            showSelectors();
        }
    }

    /**
     * Marks every file item as shown and checked, and makes selectedItems hold each one once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectAll(SelectAllEvent event){
        if(event.type == mediaType){
            // Clearing first keeps an item that was already checked from being added a second
            // time.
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
        // Reloads each time the fragment returns to the foreground, which also ends any selection
        // in progress.
        loadFiles();
    }

    private void initMediaViews(View view) {
        recyclerView = view.findViewById(R.id.rv_media);

        adapter = new ExLocalMediaAdapter(mediaItems, getActivity(), new ExLocalMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // Without selection mode a tap opens the viewer; with it, the tap toggles the
                // item's checkmark.
                if (selectionMode == false) {
                    // selection mode not enabled
                    int imagePos = -1;
                    // collect all files shown in the list
                    ArrayList<FileBrowser> images = new ArrayList<>();
                    for (ListItem item : mediaItems) {
                        if (item instanceof FileBrowser) {
                            images.add((FileBrowser) item);
                        }
                    }

                    // find the index of the clicked file among them
                    for (int i = 0; i < images.size(); i++) {
                        FileBrowser tmpFile = images.get(i);
                        // Matches by filePath, so the index counts files only: with rows [x, a, b,
                        // y, c] where x and y are not files, tapping c gives imagePos 2; a path
                        // that is not found leaves -1.
                        if (tmpFile.filePath.equals(fileBrowser.filePath)) {
                            imagePos = i;
                            break;
                        }
                    }

                    // open the image preview at that index
                    Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                    // The viewer receives the whole file list and the start index under these two
                    // extra keys.
                    intent.putExtra("localMediaFileList", images);
                    intent.putExtra("image_position", imagePos);
                    startActivity(intent);

                } else {
                    // selection mode is enabled

                    fileBrowser.selector = !fileBrowser.selector;
                    // Only the tapped cell is redrawn, not the whole grid.
                    adapter.notifyItemChanged(position);
                    if (fileBrowser.selector) {
                        selectedItems.add(fileBrowser);
                    } else {
                        // ArrayList.remove drops the first entry equal to this item.
                        selectedItems.remove(fileBrowser);
                    }
                    // Unchecking the last item ends selection mode by itself and hides every
                    // checkbox.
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
                // A long tap always announces and enters selection mode before toggling, so a long
                // tap on a checked item unchecks it; if that empties the selection, the mode stays
                // on, unlike after a plain tap.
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

        // Three columns; the lookup below decides how many columns each row type takes.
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
        // Tells RecyclerView that adapter updates do not change its own size, so it can skip
        // re-measuring itself on each change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ImageListFragment.
     */
    public static ImageListFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so they survive the system recreating the fragment; onCreate
        // reads them back.
        ImageListFragment fragment = new ImageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void deliverUri(Uri uri) {
        // Does nothing once the fragment is detached.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }
}
