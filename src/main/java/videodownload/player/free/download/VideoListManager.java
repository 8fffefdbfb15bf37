/*
 * Keeps an in-memory list of found videos and shows it in a RecyclerView with a size, a name and a
 * checkbox per row. addVideo makes each new file name unique within the list, skips entries whose
 * URL is already present, and posts a full refresh to the main thread. containsUrl, removeByUrl
 * and addVideo lock on the list, while the selection and adapter code read it without locking.
 * Rows can be checked, which feeds getSelected and selectAll, and tapped to toggle an expanded
 * flag on a single item.
 */
package videodownload.player.free.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import videodownload.player.free.R;
import videodownload.player.free.util.PageUtil;
import videodownload.player.free.view.CustomLinearLayoutManger;

public abstract class VideoListManager {

    private RecyclerView recyclerView;
    private Activity activity;

    /**
     * Also serves as the lock object for the synchronized blocks below.
     */
    private List<VideoItem> items=new ArrayList<>();

    private String listTag = "VideoList";

    /**
     * Seeded from uptime and used only to pick the numeric suffixes buildUniqueName tries.
     */
    private Random random = new Random(SystemClock.uptimeMillis());

    /**
     * getTitle returns label rather than title, though addVideo sets both to the same value;
     * flagged holds the HLS flag, checked drives selection and expanded is toggled by row taps.
     */
    public class VideoItem {
        String title;
        String size;
        String extension;
        String label;
        String fileName;
        String url;
        boolean flagged = false;
        boolean checked = false;
        boolean expanded = false;
        public String getSize() {
            return size;
        }

        public String getExtension() {
            return extension;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return label;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public VideoListManager(Activity activity, RecyclerView recyclerView){
        this.activity=activity;
        this.recyclerView=recyclerView;
        recyclerView.setAdapter(new VideoAdapter());
        recyclerView.setLayoutManager(new CustomLinearLayoutManger(activity));
        recyclerView.addItemDecoration(PageUtil.createDivider(activity));
        recyclerView.setHasFixedSize(true);
    }

    /*
     * Guarantees the filename is unique in the list by appending a random
     * number before the extension when needed.
     */
    public String uniqueFileName(String fileName) {
        // Splits at the last dot, for example "clip.mp4" becomes base "clip" and extension ".mp4";
        // a name with no dot makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return buildUniqueName(fileName.substring(0, fileName.lastIndexOf(".")), fileName.substring(fileName.lastIndexOf("."), fileName.length()));

    }

    /**
     * Returns the name unchanged when it is free, otherwise tries base_N.ext in rounds of nine.
     * With tries = 1, nextInt(1) is 0, so the first round tests clip_1 to clip_9. Each later round
     * multiplies tries by ten, so the steps become random values from 1 to 10, then 1 to 100, and
     * so on. After nine rounds the last candidate tried is returned as it is.
     */
    private String buildUniqueName(String baseName, String extension) {
        String result = baseName + extension;
        boolean found = isNameTaken(baseName + extension);
        if (!found) return result;

        baseName = baseName + "_";
        int tries = 1;
        int index = 1;
        while (tries < 1000000000) {
            for (int count = 0; count < 9; count++) {
                result = baseName + index + extension;
                found = isNameTaken(result);
                if (!found) {
                    return result;
                }
                index += random.nextInt(tries) + 1;
            }
            tries *= 10;
        }

        return result;
    }

    /**
     * Does a linear, case-sensitive comparison against each item's fileName; a null candidate
     * never counts as taken.
     */
    private boolean isNameTaken(String result) {
        int listSize = size();
        boolean found = false;
        for (int listCount = 0; listCount < listSize; listCount++) {
            if (result != null && items.get(listCount).getFileName() != null && items.get(listCount).getFileName().equals(result)) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * url must be non-null, because equals is called on it.
     */
    public boolean containsUrl(String url) {
        synchronized (items) {
            for (VideoItem item : items) if (url.equals(item.url)) return true;
            return false;
        }
    }

    /**
     * Removes only the first item with a matching URL and reports whether one was removed.
     */
    public boolean removeByUrl(String url) {
        synchronized (items) {
            ListIterator<VideoItem> iterator = items.listIterator();
            while (iterator.hasNext()) {
                if (url.equals(iterator.next().url)) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * customName must contain a dot, because uniqueFileName splits on it. The unique name is
     * computed even when the URL later turns out to be a duplicate and the item is dropped.
     */
    public void addVideo(@Nullable String size, String customExtension, String url, String customName, String title, boolean isHlsContent, String headers) {

        final String finalName = uniqueFileName(customName);

        VideoItem item =new VideoItem();
        item.size =  size;
        item.extension =  customExtension;
        item.url =  url;
        item.fileName =  finalName;
        item.title =  title;
        item.flagged =  isHlsContent;
        item.label =  title;

        synchronized (items) {

            ListIterator<VideoItem> iterator = items.listIterator();
            boolean found = false;
            while (iterator.hasNext()) {
                // Every stored item needs a non-null url here, because equals is called on each
                // stored URL.
                if (iterator.next().url.equals(item.url)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(item);

                // The change is posted to the main looper because adapter notifications must run
                // on the UI thread, while this method may be called from another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

            }
        }
    }

    public int size(){
        return items.size();
    }

    /**
     * Notifies the adapter directly, so call this from the main thread.
     */
    public void clear(){
        items.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
    }
    public List<VideoItem> getSelected(){
        boolean selected;
        int size=items.size();
        List<VideoItem> ret=new ArrayList<>();

        for (int i=0;i<size;i++){

            // The size is checked again on each pass, so indexes past the current end of the list
            // are skipped instead of being read.
            selected=items.size()>i&&items.get(i).checked;

            if (selected){
                ret.add(items.get(i));
            }
        }
        return ret;
    }
    public void selectAll(boolean select){
        for (int i=0;i<items.size();i++){
            items.get(i).checked=select;
        }
        // Items are updated even when there is no RecyclerView; only the refresh is skipped.
        if (recyclerView!=null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
    /**
     * Adapter showing the found videos.
     */
    class VideoAdapter extends RecyclerView.Adapter {
        /**
         * A value of -1 means no row is expanded.
         */
        int selectedPosition = -1;

        /**
         * The holder created most recently; onCheckedChanged only tests it for null.
         */
        private VideoViewHolder currentHolder;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            bindHolder((VideoViewHolder) holder, i);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @NonNull
        public VideoViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            currentHolder = new VideoViewHolder(inflater.inflate(R.layout.videos_found_item, viewGroup, false));
            return currentHolder;
        }

        public void bindHolder(@NonNull VideoViewHolder viewHolder, int i) {
            // bind only when the position still exists in the list
            if (items.size()>i){
                viewHolder.bind(items.get(i));
            }
        }



        @Override
        public int getItemCount() {
            return items.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
            TextView sizeView;
            TextView nameView;
            CheckBox checkBox;
            VideoViewHolder(View itemView) {
                super(itemView);
                sizeView = itemView.findViewById(R.id.videoFoundSize);
                nameView = itemView.findViewById(R.id.videoFoundName);
                checkBox = itemView.findViewById(R.id.videoFoundCheck);
                checkBox.setOnCheckedChangeListener(this);
                itemView.setOnClickListener(this);
            }

            void bind(VideoItem item) {
                // The binding flag stops the setChecked call below from writing back into the item
                // through onCheckedChanged.
                binding = true;
                if (item.size != null) {
                    // size must be a decimal byte count, because Long.parseLong throws
                    // NumberFormatException on any other text.
                    String sizeText = Formatter.formatShortFileSize(activity, Long.parseLong(item.size));
                    sizeView.setText(sizeText);
                }
                else sizeView.setText(" ");

                String extension = "." + item.extension;
                checkBox.setChecked(item.checked);

                nameView.setText(item.fileName);

                binding = false;
            }

            boolean suppressCheck = false;
            private boolean binding;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                boolean ok = true;
                int pos = getAdapterPosition();
                if (currentHolder == null || items.size() <= pos || pos < 0 || items.get(getAdapterPosition()) == null || binding) {
                    ok = false;
                }

                if (ok) {
                    items.get(getAdapterPosition()).checked = b;
                    notifyDataSetChanged();
                }
            }

        @Override
        public void onClick(View v) {
            if (selectedPosition != -1 && items.size() > selectedPosition && items.get(selectedPosition) != null){
                items.get(selectedPosition).expanded = false;
                if (selectedPosition != getAdapterPosition()){
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition < 0 ) selectedPosition = 0;
                    if (items.size() > selectedPosition){
                        items.get(selectedPosition).expanded = true;
                    }
                } else {
                    selectedPosition = -1;
                }
            } else {
                selectedPosition = getAdapterPosition();
                if (selectedPosition >= 0 && items.size() > getAdapterPosition() && items.get(selectedPosition) != null){
                    items.get(getAdapterPosition()).expanded = true;
                }
            }
            notifyDataSetChanged();
        }
    }

}
}
