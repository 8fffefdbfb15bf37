/*
 * Shows the saved bookmarks in a vertical list with dividers. onAttach requires the host to
 * implement FragmentListener and keeps the host as the context. onViewCreated loads bookmarks
 * through BookmarkService and observes the result on the main thread. It then builds the adapter,
 * passing it the same context cast to BookmarkAdapter.BookmarkListener. The adapter stays null
 * until that load delivers, so refreshAdPosition checks for it.
 */
package videodownload.player.free.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import me.jessyan.autosize.AutoSize;

import videodownload.player.free.R;
import videodownload.player.free.adapter.BookmarkAdapter;
import videodownload.player.free.database.BookmarkService;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.view.CustomLinearLayoutManger;

public class BookmarkFragment extends BaseFragment {

    private String tag = "BookmarkFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerView;
    public BookmarkAdapter adapter;
    private FragmentListener listener;
    private View rootView;
    private String firstParam;
    private String secondParam;


    private Context attachedContext;

    public interface FragmentListener {

    }

    /**
     * The arguments go into a bundle so they survive recreation. onCreate reads them back, and
     * either value may be null.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(tag, "onCreateView: ");
        rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the view just inflated by onCreateView, the same one passed in here.
        recyclerView = rootView.findViewById(R.id.history_listview);
        CustomLinearLayoutManger manager = new CustomLinearLayoutManger(attachedContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(attachedContext, DividerItemDecoration.VERTICAL));
        // The callback checks getActivity, so a result that arrives after detach builds no
        // adapter.
        BookmarkService.loadBookmarks(attachedContext).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {
            @Override
            public void accept(ArrayList<Bookmark> yourBookmarks) throws Exception {
                if (getActivity() != null) {
                    adapter = new BookmarkAdapter(getActivity(), yourBookmarks);
                    // The cast throws ClassCastException if the host implements FragmentListener
                    // but not BookmarkListener, because onAttach checks only FragmentListener.
                    adapter.setListener((BookmarkAdapter.BookmarkListener) attachedContext);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    public void refreshAdPosition() {
        Log.e(tag, "notifyDataChanged: ");
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        Log.e(tag, "onResume: ");
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(tag, "onConfigurationChanged: ");
        // Uses the same 640 dp and height basis as BaseFragment's getSizeInDp and isBaseOnWidth,
        // so density is re-applied consistently after a configuration change.
        AutoSize.autoConvertDensity(getActivity(), 640, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without FragmentListener fails here at attach time; attachedContext is set only
        // when the check passes.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
            attachedContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; attachedContext keeps the last host.
        listener = null;
    }

}
