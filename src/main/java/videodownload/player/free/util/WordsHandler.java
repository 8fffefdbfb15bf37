package videodownload.player.free.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.AutoCompleteTextView;

import videodownload.player.free.adapter.FilterArrayAdapter;

public class WordsHandler extends Handler {
  Context context;
  AutoCompleteTextView textView;
  public WordsHandler(Context context, AutoCompleteTextView textView) {
    this.context = context;
    this.textView = textView;
  }

  @Override
  public void handleMessage(Message msg) {
    // Expects a "words" string array in the message data. A threshold of 1 starts suggestions
    // after one typed character.
    FilterArrayAdapter arrayAdapter = new FilterArrayAdapter(context, android.R.layout.simple_list_item_1,msg.getData().getStringArray("words"));
    textView.setAdapter(arrayAdapter);
    textView.setThreshold(1);
    // The new list arrives after the field's own filtering of the typed text, so it is shown here.
    if (textView.hasFocus() && arrayAdapter.getCount() > 0 && textView.getWindowToken() != null) {
      textView.showDropDown();
    }
  }

}
