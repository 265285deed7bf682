package utilites;

import com.fenrozo.netschool.R;
import com.fenrozo.netschool.help;

/**
 * Shown after a news item has been posted.
 */
public class publish_news extends help {

    public publish_news() {
        title = R.string.news;
        text = R.string.news_published;
    }
}
