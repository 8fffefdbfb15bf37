package videodownload.player.free.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

public class AppUtil2 {

  private static boolean isDebugMode;
  private static boolean isSilent;
  @SuppressLint("StaticFieldLeak")
  private static Context appContext;
  private static boolean isInitialized;

  /**
   * Builds an ACTION_SEND intent from a mailto link. The message/rfc822 type asks for apps that
   * handle email messages.
   */
  public static Intent createEmailIntent(MailTo mailTo) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
    emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
    emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
    emailIntent.setType("message/rfc822");
    return emailIntent;
  }

  public static Context getAppContext() {
    return appContext;
  }
}
