/*
 * Shows a full-screen warning for one held SSL error and turns the user's choice into a proceed or
 * cancel on it. The error is looked up in the SslErrorStore singleton by the id passed as the
 * "SafeSslErrorContext" extra. Every action does that lookup afresh, so once the error has been
 * answered and removed, later lookups return null and nothing is answered twice. One container
 * switches between a warning view and a certificate-details view, and the mode field records which
 * one the back key is acting on. A pause cancels a still-pending error and finishes, so leaving
 * the screen counts as refusing.
 */
package videodownload.player.free.safe.ssl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import videodownload.player.free.R;
import videodownload.player.free.util.AppSettings;
import videodownload.player.free.view.CommonCheckBox1;

public class SSLDialog extends Activity implements View.OnClickListener {
    /**
     * 0 while the warning view is shown, 1 while the certificate view is shown, -1 after
     * destruction; onBackPressed acts only on 0 and 1.
     */
    private int mode;
    /**
     * Store id of the error being shown. It stays 0 when no extras arrive, and since the store
     * hands out ids from 1 upward, a lookup with 0 finds nothing.
     */
    private long errorContextId;
    private SslErrorStore errorStore = SslErrorStore.getInstance();
    private RelativeLayout contentLayout;
    private LinearLayout certificateRow;
    /**
     * Read only when continue is pressed; if it is checked, the SSL warning setting is switched
     * off before proceeding.
     */
    private CommonCheckBox1 neverRemindBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ssl_dialog);
        // Without extras no view is bound and the screen stays blank; only the id is read here,
        // and the error itself stays in the store.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            this.errorContextId = arguments.getLong("SafeSslErrorContext");
            this.initLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends up here, including the one caused by finish() after proceed. Proceed has
        // already removed the error from the store, so this lookup is then null and the error is
        // not also cancelled.
        if (this.getPendingError() != null) {
            this.getPendingError().cancel();
        }
        // Finishing here keeps the screen from coming back after its error has been cancelled.
        this.finish();
    }

    private void initLayout() {
        this.contentLayout = this.findViewById(R.id.layout_ssl_activity);
        this.showWarning();
    }

    /**
     * Clears the container and inflates the warning view into it, so this also serves as the way
     * back from the certificate view. The continue-tip text opens the certificate view and is
     * underlined to look like a link.
     */
    @SuppressLint("NewApi")
    private void showWarning() {
        this.mode = 0;
        this.contentLayout.removeAllViews();
        // With a root given, inflate attaches the layout to contentLayout and returns
        // contentLayout, so the lookups below search its children.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ssl, this.contentLayout);
        view.findViewById(R.id.btn_continue).setOnClickListener(this);
        view.findViewById(R.id.text_continue_tip).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.neverRemindBox = view.findViewById(R.id.cb_never_remind);
        TextView error_info = view.findViewById(R.id.error_info);
        error_info.setText(this.getErrorHint());
        ((TextView) view.findViewById(R.id.text_continue_tip)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (this.getPendingError() != null) {
                    this.getPendingError().cancel();
                }
                this.finish();
                break;
            // This button exists only in the certificate view; it returns to the warning view
            // without answering the error.
            case R.id.btn_confirm:
                this.showWarning();
                break;
            case R.id.btn_continue:
                if (this.neverRemindBox.isChecked()) {
                    AppSettings.getInstance().setSslWarningEnabled(false);
                }
                if (this.getPendingError() != null) {
                    this.getPendingError().proceed();
                }
                this.finish();
                break;
            case R.id.text_continue_tip:
                this.showCertificate();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the warning view with certificate details only when the pending error and its
     * SslError are both present; otherwise the tap does nothing and mode stays 0.
     */
    private void showCertificate() {
        if (this.getPendingError() != null && this.getPendingError().getError() != null) {
            this.mode = 1;
            this.contentLayout.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ssl_certificate, this.contentLayout);
            view.findViewById(R.id.btn_confirm).setOnClickListener(this);
            TextView certificate_info = view.findViewById(R.id.certificate_info);
            certificate_info.setText(this.getErrorHint());
            LinearLayout layout_issued_to = view.findViewById(R.id.layout_issued_to);
            LinearLayout layout_issued_by = view.findViewById(R.id.layout_issued_by);
            TextView issued_to = view.findViewById(R.id.issued_to);
            TextView issued_by = view.findViewById(R.id.issued_by);
            TextView valid_to = view.findViewById(R.id.valid_to);
            issued_to.getPaint().setFakeBoldText(true);
            issued_by.getPaint().setFakeBoldText(true);
            valid_to.getPaint().setFakeBoldText(true);
            // Name parts default to empty, so a missing issued-to or issued-by name simply yields
            // no rows. Each non-empty common, organization and unit name below becomes one
            // label/value row.
            String aCName = "";
            String aOName = "";
            String aUName = "";
            String iCName = "";
            String iOName = "";
            String iUName = "";
            SslCertificate.DName pName = this.getPendingError().getError().getCertificate().getIssuedTo();
            SslCertificate.DName pAgent = this.getPendingError().getError().getCertificate().getIssuedBy();
            if (pName != null) {
                aCName = pName.getCName();
                aOName = pName.getOName();
                aUName = pName.getUName();
            }
            if (pAgent != null) {
                iCName = pAgent.getCName();
                iOName = pAgent.getOName();
                iUName = pAgent.getUName();
            }
            if (!TextUtils.isEmpty(aCName)) {
                layout_issued_to.addView(
                        this.createInfoRow(this.getString(R.string.ssl_common_name), aCName));
            }
            if (!TextUtils.isEmpty(aOName)) {
                layout_issued_to.addView(
                        this.createInfoRow(this.getString(R.string.ssl_organization), aOName));
            }
            if (!TextUtils.isEmpty(aUName)) {
                layout_issued_to.addView(
                        this.createInfoRow(this.getString(R.string.ssl_organization_unit), aUName));
            }
            if (!TextUtils.isEmpty(iCName)) {
                layout_issued_by.addView(
                        this.createInfoRow(this.getString(R.string.ssl_common_name), iCName));
            }
            if (!TextUtils.isEmpty(iOName)) {
                layout_issued_by.addView(
                        this.createInfoRow(this.getString(R.string.ssl_organization), iOName));
            }
            if (!TextUtils.isEmpty(iUName)) {
                layout_issued_by.addView(
                        this.createInfoRow(this.getString(R.string.ssl_organization_unit), iUName));
            }
            // Both validity dates get a row, formatted year-month-day with the default locale and
            // time zone.
            Date vDate = this.getPendingError().getError().getCertificate().getValidNotAfterDate();
            Date sDate =
                    this.getPendingError().getError().getCertificate().getValidNotBeforeDate();
            LinearLayout layout_valid = view.findViewById(R.id.layout_valid);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            layout_valid.addView(
                    this.createInfoRow(this.getString(R.string.certificate_time), format.format(sDate)));
            layout_valid.addView(
                    this.createInfoRow(this.getString(R.string.valid_until), format.format(vDate)));
        }
    }

    /**
     * The same fixed string resource serves as the warning text and the certificate-view heading;
     * it does not depend on the kind of error.
     */
    private CharSequence getErrorHint() {
        return this.getString(R.string.ssl_wrong_hint);
    }

    /**
     * Builds a vertical row with the label above the value, both in the dialog text colour and
     * padded on top by issued_padding_top. An empty label gives null, and an empty or null value
     * shows as an empty line.
     */
    private LinearLayout createInfoRow(String labelStr, String textStr) {
        if (TextUtils.isEmpty(labelStr)) {
            return null;
        } else {
            if (TextUtils.isEmpty(textStr)) {
                textStr = "";
            }
            // Each call replaces certificateRow with a new layout, so the field only ever holds
            // the most recently built row.
            this.certificateRow = new LinearLayout(this);
            this.certificateRow.removeAllViews();
            this.certificateRow.setOrientation(LinearLayout.VERTICAL);
            this.certificateRow.setPadding(0, this.getResources()
                    .getDimensionPixelSize(R.dimen.issued_padding_top), 0, 0);
            TextView label = new TextView(this);
            label.setText(labelStr);
            label.setTextColor(this.getResources().getColor(R.color.dialog_ssl_text_font_color));
            TextView text = new TextView(this);
            text.setText(textStr);
            text.setTextColor(this.getResources().getColor(R.color.dialog_ssl_text_font_color));
            this.certificateRow.addView(label);
            this.certificateRow.addView(text);
            return this.certificateRow;
        }
    }

    /**
     * Looked up on every use rather than cached, so a null result means the error was never stored
     * or has already been answered.
     */
    private SslErrorStore.PendingSslError getPendingError() {
        return this.errorStore.findError(this.errorContextId);
    }

    /**
     * Back on the warning view finishes, and the onPause that follows cancels the error; back on
     * the certificate view only returns to the warning.
     */
    @Override
    public void onBackPressed() {
        if (this.mode == 0) {
            this.finish();
        } else if (this.mode == 1) {
            this.showWarning();
        }
    }

    @Override
    protected void onDestroy() {

        // With mode -1, onBackPressed matches neither branch.
        this.mode = -1;

        super.onDestroy();
    }
}
