/*
 * News screen: help's titled page, plus an action that opens the add_news screen.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrozo.netschool.R;
import com.fenrozo.netschool.add_news;
import com.fenrozo.netschool.help;

/**
 * The news screen, with an action that opens add_news.
 */
public class news extends help {

    public news() {
        title = R.string.news;
        text = R.string.news_description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because help sets the layout there and the action view only exists
        // after it.
        super.onCreate(savedInstanceState);
        TextView action = findViewById(R.id.action);
        action.setText(getString(R.string.add_news));
        // help never shows this view; the news screen makes it visible here.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(news.this, add_news.class));
            }
        });
    }
}
