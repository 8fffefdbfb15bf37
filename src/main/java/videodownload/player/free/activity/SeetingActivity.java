/*
 * Builds the settings screen: it wires each row to onClick, shows the current download folder and
 * the Wi-Fi-only switch, and sends each action to a dialog or another screen. The download folder
 * goes to FileDirActivity and back under request code 262, and onActivityResult saves the returned
 * path through FileHelper and refreshes the label. The Wi-Fi flag lives in both the wifiOnly field
 * and the "onlywifi" preference, and both the switch and its row update both. Clearing cache,
 * history and cookies each asks for confirmation in the same custom dialog layout. The search
 * engine and language choices are single-choice lists whose picks are stored in preferences.
 */
package videodownload.player.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

import videodownload.player.free.R;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.LanguagePrefs;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.view.SearchEngineListPreference;
import videodownload.player.free.view.SwitchButton;

public class SeetingActivity extends BaseActivity implements View.OnClickListener{

    private TextView pathView;
    private String downloadPath;
    private SwitchButton wifiSwitch;
    private boolean wifiOnly;
    /**
     * Kept in fields because each list's click listener dismisses its dialog through them. Each is
     * assigned right after create(), before any click can arrive.
     */
    AlertDialog searchDialog = null;
    AlertDialog languageDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeting);
        onClose(R.color.colorPrimary);
        // The browser sends its selected window here; it reads it back from prefs after recreate.
        PrefsHelper.putPreference("lastselectindex", getIntent().getIntExtra("lastselectindex", 0));

        findViewById(R.id.back_arrow).setOnClickListener(this);
        findViewById(R.id.download_dir_layout).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        findViewById(R.id.clear_cookies).setOnClickListener(this);

        findViewById(R.id.lang_choose).setOnClickListener(this);
        findViewById(R.id.search_engine).setOnClickListener(this);

        wifiSwitch =  findViewById(R.id.wifi_switch);

        View shadowView=findViewById(R.id.shadow_view);
        // From Lollipop on, the toolbar gets a real 3dp elevation shadow. Older versions have no
        // elevation, so the separate shadow view is painted with a shadow color instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            ScreenUtil.initMetrics(this);
            findViewById(R.id.toolbar).setElevation(ScreenUtil.dpToPx(3.0f));
        }else {
            shadowView.setBackgroundResource(R.color.shadow);
        }

        // The flag defaults to off when no preference exists yet. The switch is set before its
        // listener is attached, so this first setChecked cannot reach the listener and write the
        // preference back.
        wifiOnly= PrefsHelper.getBooleanPreference("onlywifi",false);
        wifiSwitch.setChecked(wifiOnly);
        findViewById(R.id.wifi_mode).setOnClickListener(this);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putPreference("onlywifi",isChecked);
                wifiOnly=isChecked;
            }
        });

        pathView =  findViewById(R.id.download_path);
        // The same folder is also handed to the picker as its starting directory when the folder
        // row is tapped.
        downloadPath=FileHelper.getSavePath();
        pathView.setText(downloadPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 262 is the request code the folder row uses in onClick. A cancelled pick, a null intent,
        // a result without a "filedir" extra or any other request code leaves the path unchanged.
        if(requestCode==262) {
            if (resultCode == RESULT_OK && null != data) {
                if (data.hasExtra("filedir")) {
                    downloadPath = data.getStringExtra("filedir");
                    // Saved before the label is updated, so the new folder lasts beyond this
                    // screen rather than only being displayed.
                    FileHelper.setSavePath(downloadPath);
                    pathView.setText(downloadPath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_arrow:
                finish();
                break;
            case R.id.download_dir_layout:
                Intent intent = new Intent(this, FileDirActivity.class);
                intent.putExtra("filedir", downloadPath);
                startActivityForResult(intent, 262);
                break;
            // onHistoryEmpty asks for confirmation before clearing the app cache.
            case R.id.clear_cache:
                onHistoryEmpty();
                break;
            case R.id.clear_history:
                clearHistory();
                break;
            case R.id.clear_cookies:
                clearCookies();
                break;
            case R.id.lang_choose:
                chooseLanguage();
                break;
            case R.id.search_engine:
                chooseSearchEngine();
                break;
            // Tapping the row flips the flag itself, saves it and then syncs the switch, so the
            // field and preference stay in step whether the row or the switch is used.
            case R.id.wifi_mode:
                wifiOnly=!wifiOnly;
                PrefsHelper.putPreference("onlywifi",wifiOnly);
                wifiSwitch.setChecked(wifiOnly);
                break;
            default:
                break;
        }
    }

    /**
     * On agree it dismisses the dialog, clears the cache through AppUtil and shows a success
     * toast. Disagree only dismisses.
     */
    public void onHistoryEmpty(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SeetingActivity.this);
        Dialog dialog = builder.create();
        //设置自定义的对话框布局
        View layout = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView title =  layout.findViewById(R.id.dialog_title);
        TextView content =  layout.findViewById(R.id.dialog_content);
        TextView agree = layout.findViewById(R.id.dialog_agree);
        TextView disagree = layout.findViewById(R.id.dialog_disagree);
        // The shared dialog layout has a title slot, hidden here so only the question text shows.
        title.setVisibility(View.GONE);
        content.setText(getResources().getString(R.string.sp_clear_cache_hint));
        // show() comes first because AlertDialog installs its own layout into the window when it
        // is first created. Setting the custom content after show keeps it from being overwritten.
        dialog.show();
        //初始化窗口
        dialog.getWindow().setContentView(layout);
        //设置窗口布局
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Full screen width, with the height sized to the message and buttons.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog closes first, then the cache is cleared, then the toast confirms.
                AppUtil.clearCache(SeetingActivity.this);
                ToastUtil.showToast(SeetingActivity.this, getResources().getString(R.string.sp_clear_cache_success));
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

    }
    /**
     * Same confirmation flow as onHistoryEmpty, but agree clears stored browsing history through
     * HistoryService.
     */
    public void clearHistory(){
        //设置自定义的对话框布局
        View layout = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView title =  layout.findViewById(R.id.dialog_title);
        TextView content =  layout.findViewById(R.id.dialog_content);
        TextView agree = layout.findViewById(R.id.dialog_agree);
        TextView disagree = layout.findViewById(R.id.dialog_disagree);
        title.setVisibility(View.GONE);
        content.setText(getResources().getString(R.string.sp_clear_history_hint));
        AlertDialog dialog = new AlertDialog.Builder(SeetingActivity.this).create();
        dialog.show();
        //初始化窗口
        dialog.getWindow().setContentView(layout);
        //设置窗口布局
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryService.clearHistory(SeetingActivity.this);
                ToastUtil.showToast(SeetingActivity.this, getResources().getString(R.string.sp_clear_history_success));
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same confirmation flow, but agree clears cookies through AppUtil before the success toast.
     */
    public void clearCookies(){
        //设置自定义的对话框布局
        View layout = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView title =  layout.findViewById(R.id.dialog_title);
        TextView content =  layout.findViewById(R.id.dialog_content);
        TextView agree = layout.findViewById(R.id.dialog_agree);
        TextView disagree = layout.findViewById(R.id.dialog_disagree);
        title.setVisibility(View.GONE);
        content.setText(getResources().getString(R.string.sp_clear_cookie_hint));
        AlertDialog dialog = new AlertDialog.Builder(SeetingActivity.this).create();
        dialog.show();
        //初始化窗口
        dialog.getWindow().setContentView(layout);
        //设置窗口布局
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtil.clearCookies(SeetingActivity.this);
                ToastUtil.showToast(SeetingActivity.this, getResources().getString(R.string.sp_clear_cookie_success));
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Shows the three built-in engines as a single-choice list with the current one checked. The
     * "search_engine" preference stores the codes "2", "3" and "5" for the first, second and third
     * entries in engines. The checked position is derived from the stored code, and a pick is
     * written back as its code.
     */
    public void chooseSearchEngine(){
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The stored value is a numeric string, and "5" is used when nothing is saved. A
        // non-numeric value would make Integer.valueOf throw NumberFormatException.
        int index = Integer.valueOf(prefs.getString("search_engine", "5"));
        String[] engines = {getResources().getString(R.string.setting_summary_search_engine_baidu),
                getResources().getString(R.string.setting_summary_search_engine_bing),
                getResources().getString(R.string.setting_summary_search_engine_google)
        };
        // Any code not listed here, such as the custom "7", falls through and leaves position 2
        // checked. Example: a stored "3" gives defIndex 1, the second entry.
        int defIndex = 2;
        if (index == 2) {
            defIndex = 0;
        } else if (index == 3) {
            defIndex = 1;
        } else if (index == 5) {
            defIndex = 2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SeetingActivity.this);
        builder.setTitle(getResources().getString(R.string.setting_title_search_engine));
        // Adds the "custom" button that lets the user type an engine domain (stored as "7").
        SearchEngineListPreference customEngine = new SearchEngineListPreference(this);
        customEngine.setEntries(engines);
        // These values line up with engines by position and match the codes the click listener
        // below writes.
        customEngine.setEntryValues(new String[]{"2", "3", "5"});
        customEngine.onPrepareDialogBuilder(builder);
        builder.setSingleChoiceItems(engines, defIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // commit() writes synchronously, so the new engine is saved before the dialog
                    // closes.
                    prefs.edit().putString("search_engine", "2").commit();
                } else if (which == 1) {
                    prefs.edit().putString("search_engine", "3").commit();
                } else if (which == 2) {
                    prefs.edit().putString("search_engine", "5").commit();
                }
                // searchDialog is already set here, because clicks can only come after show(),
                // which follows its assignment.
                searchDialog.dismiss();
            }
        });
        searchDialog = builder.create();
        searchDialog.show();
        // Applied after show() so the list dialog spans the full width.
        searchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Lists the six supported languages and applies the pick. Without a saved choice, the checked
     * row comes from the device locale's language. For example, "pt" checks row 4 (code "pt-rBR"),
     * and any unlisted language checks row 0.
     */
    public void chooseLanguage() {
        String lang = Locale.getDefault().getLanguage();
        int defaultPosition = 0;
        if (lang.equals("zh")) {
            defaultPosition = 0;
        } else if (lang.equals("en")) {
            defaultPosition = 1;
        } else if (lang.equals("hi")) {
            defaultPosition = 2;
        } else if (lang.equals("in")) {
            defaultPosition = 3;
        } else if (lang.equals("pt")) {
            defaultPosition = 4;
        } else if (lang.equals("ur")) {
            defaultPosition = 5;
        } else {
            defaultPosition = 0;
        }
        // A saved "selectlanguage" index wins over the locale guess. It is the same which value
        // the listener below stores.
        int select = PrefsHelper.getIntPreference("selectlanguage",defaultPosition);
        String[] languageNames = {getString(R.string.lan_chinese), getString(R.string.lan_en),
                getString(R.string.lan_hi_rIN), getString(R.string.lan_id),
                getString(R.string.lan_pt_rBR), getString(R.string.lan_ur)};
        // Same order as languageNames, so which indexes both arrays. These are the codes passed to
        // LanguagePrefs.
        final String[] languageCodes = {"zh", "en", "hi-rIN", "in-rID", "pt-rBR", "ur"};

        AlertDialog.Builder builder = new AlertDialog.Builder(SeetingActivity.this);
        builder.setTitle(getResources().getString(R.string.select_language));

        builder.setSingleChoiceItems(languageNames, select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The language is applied first, then refreshAdPosition runs, then the index is
                // saved so the next opening checks this row.
                LanguagePrefs.setLanguage(SeetingActivity.this, languageCodes[which]);
                refreshAdPosition();
                PrefsHelper.putPreference("selectlanguage",which);

                if (languageDialog != null) {
                    languageDialog.dismiss();
                }
            }
        });
        languageDialog = builder.create();
        languageDialog.show();
        Window window = languageDialog.getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }



}
