/*
 * Shows the browsing history in a vertical RecyclerView with dividers. The host activity must
 * implement OnFragmentInteractionListener, checked in onAttach, and
 * HistoryAdapter.HistoryActionListener, which is cast when the adapter is built. onViewCreated
 * subscribes to HistoryService.loadHistory, which reads on the io scheduler and delivers on the
 * main thread, and creates the adapter only then. Until that happens adapter is null, which
 * onResume and refreshAdPosition check before using it.
 */
package videodownload.player.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.adapter.HistoryAdapter;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.History;
import videodownload.player.free.view.CustomLinearLayoutManger;

public class HistoricalRecordFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    private String firstParam;
    private String secondParam;

    private OnFragmentInteractionListener listener;

    private View rootView;
    /**
     * Set together with listener in onAttach. It serves as the context for the layout manager, the
     * divider, the history load and the action listener, and onDetach clears listener but not this
     * field.
     */
    private Context hostContext;
    private String logTag = "HistoricalRecordFragment";
    RecyclerView recyclerView;
    public HistoryAdapter adapter;



    public HistoricalRecordFragment() {

    }

    /**
     * Both strings go into the arguments Bundle, which onCreate reads back, so they survive the
     * system recreating the fragment.
     */
    public static HistoricalRecordFragment newInstance(String param1, String param2) {
        HistoricalRecordFragment fragment = new HistoricalRecordFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e(logTag, "onCreateView: " );
        // The inflated view is kept in rootView because onViewCreated finds the list through it.
        rootView = inflater.inflate(R.layout.fragment_historical_record, container, false);
        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the adapter's current data, picking up history changes made while the
        // fragment was not resumed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView = rootView.findViewById(R.id.history_listview);
        CustomLinearLayoutManger manger = new CustomLinearLayoutManger(hostContext);
        manger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manger);
        recyclerView.addItemDecoration(new DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL));
        HistoryService.loadHistory(hostContext).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> histories) throws Exception {
                Log.e(logTag, "history size=: " + histories.size());
                // The list received is HistoryService's shared cached list, so entries added or
                // removed later are in that same object.
                adapter = new HistoryAdapter(getContext(), histories);
                // Throws ClassCastException if the host activity does not implement
                // HistoryActionListener.
                adapter.setActionListener((HistoryAdapter.HistoryActionListener) hostContext);
                recyclerView.setAdapter(adapter);
            }
        });


    }

    public void refreshAdPosition() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching throw. hostContext is set
        // only on the passing branch.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            hostContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Declares no methods; the host only needs to implement it to pass the check in onAttach.
     */
    public interface OnFragmentInteractionListener {

    }


}
