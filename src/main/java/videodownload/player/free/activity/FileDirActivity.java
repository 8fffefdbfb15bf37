/*
 * Lets the user browse folders and pick one. The starting path arrives in the "filedir" extra, and
 * the folder being shown goes back in "filedir" with RESULT_OK. Each move into a folder or up to
 * its parent calls loadDirectory, which clears fileEntities and starts a worker thread.
 * scanDirectory posts one message per entry plus a final one to scanHandler, which fills the
 * shared list on the main thread and refreshes FileAdapter. Moving up stops at the external
 * storage root.
 */
package videodownload.player.free.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.entity.FileEntity;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;

public class FileDirActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ArrayList<FileEntity> fileEntities;
    private FileAdapter adapter;
    private ListView listView;
    private TextView confirmButton;
    /**
     * The folder being shown. It feeds the header text, the parent step and the returned result,
     * and it is changed before each loadDirectory call.
     */
    private File currentDir;
    private TextView currentDirText;
    String startDir;
    /**
     * External storage path; back_to_parent will not go above it.
     */
    String rootDir;
    private Handler scanHandler;
    // Number of the latest scan; the messages of an earlier scan carry its own number and are dropped
    private int scanCount;

    /**
     * The adapter holds the same list object as fileEntities. Entries added through scanHandler
     * appear after notifyDataSetChanged.
     */
    class FileAdapter extends BaseAdapter {
        private ArrayList<FileEntity> entities;
        private Context context;
        private LayoutInflater inflater;

        public FileAdapter(Context context, ArrayList<FileEntity> entities) {
            this.context = context;
            this.entities = entities;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Folders are view type 0 and files type 1, so ListView only hands back a recycled row
            // of the same type. Both types inflate item_file and differ only in the icon set
            // below.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            FileEntity fileEntity = entities.get(position);
            if (fileEntity.getFileType() == FileEntity.Type.FLODER) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;

            FileEntity entity = entities.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                        // folder
                        convertView = inflater.inflate(R.layout.item_file,
                                parent, false);
                        holder.icon = (ImageView) convertView
                                .findViewById(R.id.item_imageview);
                        holder.name = (TextView) convertView
                                .findViewById(R.id.item_textview);

                        break;
                    case 1:
                        // file
                        convertView = inflater.inflate(R.layout.item_file,
                                parent, false);
                        holder.icon = (ImageView) convertView
                                .findViewById(R.id.item_imageview);
                        holder.name = (TextView) convertView
                                .findViewById(R.id.item_textview);
                        break;

                    default:
                        break;
                }
                // The holder stored in the tag lets a recycled row skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置控件的属性和值
            String name = entity.getFileName();
            // Every "/" is shown as " > ", so "a/b" becomes "a > b".
            if (name != null)
                name = name.replace("/", " > ");

            switch (type) {
                case 0:
                    holder.icon.setImageResource(R.drawable.folder);
                    holder.name.setText(name);
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.doc);
                    holder.name.setText(name);
                    break;

                default:
                    break;
            }
            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_dir);

        onClose(R.color.colorPrimary);
        // Created with no looper argument in onCreate, so it runs on the main thread. The scan
        // thread therefore only posts to it, and it never touches the list or the views itself.
        // Message 2 adds one entry. Message 1 marks the end of a scan. arg1 is the scan's number.
        scanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An arg1 below scanCount means a later loadDirectory call has replaced this
                // message's scan.
                if (msg.arg1 != scanCount) {
                    return;
                }

                switch (msg.what) {
                    case 1:
                        // The first completed scan creates the adapter over fileEntities and
                        // attaches it. Later scans only refresh it and the header, e.g.
                        // "/storage/emulated/0" is shown as " > storage > emulated > 0".
                        if (adapter == null) {
                            adapter = new FileAdapter(context, fileEntities);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();

                            String name = currentDir.getAbsolutePath();
                            if (name != null)
                                name = name.replace("/", " > ");
                            currentDirText.setText(name);
                        }

                        break;
                    case 2:
                        FileEntity entity = (FileEntity) msg.obj;
                        // Added without notifying. The rows appear when message 1 of the same scan
                        // sets or refreshes the adapter.
                        fileEntities.add(entity);

                        break;

                    default:
                        break;
                }

            }

        };
        Intent intent = getIntent();
        startDir = intent.getStringExtra("filedir");

        // context and fileEntities must be set before loadDirectory, whose messages use both.
        context = this;
        fileEntities = new ArrayList<FileEntity>();

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

        }
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // currentDir must exist before initViews, which reads it for the header.
        currentDir = new File(startDir);
        initViews();
        loadDirectory(startDir);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        listView = findViewById(R.id.listView1);
        confirmButton = findViewById(R.id.ensure);
        currentDirText = findViewById(R.id.current_dir);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.back_arrow).setOnClickListener(this);
        findViewById(R.id.back_to_parent).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.firdir_textsize));
        View shadowView = findViewById(R.id.shadow_view);
        // On API 21 and up the toolbar gets a 3 dp elevation. Older versions colour shadow_view
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            ScreenUtil.initMetrics(this);
            View toolbar = findViewById(R.id.toolbar);
            toolbar.setElevation(ScreenUtil.dpToPx(3f));
        } else {
            shadowView.setBackgroundResource(R.color.shadow);
        }


        String name = currentDir.getAbsolutePath();
        if (name != null)
            name = name.replace("/", " > ");
        currentDirText.setText(name);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes fileEntities directly because the adapter lists that same
                // object.
                final FileEntity entity = fileEntities.get(position);
                if (entity.getFileType() == FileEntity.Type.FLODER) {
                    // currentDir is updated first so the header and the returned path follow the
                    // folder being opened.
                    currentDir = new File(entity.getFilePath());
                    loadDirectory(entity.getFilePath());
                } else if (entity.getFileType() == FileEntity.Type.FILE) {
                    // The click already arrives on the main thread, so runOnUiThread runs the
                    // toast at once. The toast shows the file's path followed by its name.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            ToastUtil.showLongToast(context,
                                    entity.getFilePath()+ " " + entity.getFileName());

                        }

                    });

                }
            }

        });
    }

    /**
     * Listing runs off the main thread. Each call empties the list here, on the main thread, and
     * starts a new thread.
     */
    private void loadDirectory(final String dir) {
        // Clearing and notifying here empties the list at once, before the new scan's entries
        // arrive.
        fileEntities.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Incrementing before the thread starts makes messages from any earlier thread fail the
        // check in scanHandler. For example, if scan 3 is still running when scan 4 begins, all of
        // scan 3's later messages are dropped.
        final int scan = ++scanCount;
        new Thread() {
            @Override
            public void run() {
                super.run();
                scanDirectory(dir, scan);
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Both the confirm button and the back arrow return the folder currently shown, not
            // the start folder.
            case R.id.ensure:
            case R.id.back_arrow:
                intent = new Intent();
                intent.putExtra("filedir", currentDir.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.back_to_parent:
                // Paths are compared as strings. From "/storage/emulated/0/Movies" one press moves
                // to "/storage/emulated/0"; if that is rootDir, the next press only shows the
                // filedir_end toast.
                if (rootDir.equals(currentDir.getAbsolutePath())) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.filedir_end));
                } else {
                    String parentPath = currentDir.getParent();
                    currentDir = new File(parentPath);
                    loadDirectory(parentPath);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the worker thread. A null or empty path returns before message 1 is sent, so the
     * list stays empty.
     */
    public void scanDirectory(String path, int scan) {
        if (path == null || path.equals("")) {
            return;
        }

        File file = new File(path);
        File[] files = file.listFiles();
        // listFiles gives null for a path that is not a readable folder. Then, as for an empty
        // folder, no entries are sent but message 1 still is, so the adapter is created or
        // refreshed over an empty list.
        if (files != null && files.length > 0) {

            // Entries are posted in the order listFiles returns them, with no sorting.
            for (int i = 0; i < files.length; i++) {
                FileEntity entity = new FileEntity();
                if (files[i].isDirectory()) {
                    entity.setFileType(FileEntity.Type.FLODER);
                } else {
                    entity.setFileType(FileEntity.Type.FILE);
                }
                entity.setFileName(files[i].getName().toString());
                entity.setFilePath(files[i].getAbsolutePath());
                // Size is stored as the byte length in text, e.g. "2048".
                entity.setFileSize(files[i].length() + "");
                Message message = scanHandler.obtainMessage();
                message.obj = entity;
                message.what = 2;
                message.arg1 = scan;
                scanHandler.sendMessage(message);
            }

        }
        // The completion message carries what 1 and the scan number in arg1. It is queued after
        // this scan's entry messages from the same thread, so the handler has added them all
        // first.
        scanHandler.sendMessage(scanHandler.obtainMessage(1, scan, 0));
    }

    /**
     * Row views cached per row through setTag.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
    }

}
