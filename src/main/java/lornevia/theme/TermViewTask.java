/*
 * Runs on the main thread, builds one styled text view for a trending term, and adds it to a view
 * list shared by every task of the same response. The task that brings the list up to the term
 * count hands the full list to the presenter's callback.
 */
package lornevia.theme;

import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.search.android.trending.view.TrendingTextView;

import java.util.ArrayList;

class TermViewTask implements Runnable {

    final TrendingPresenter presenter;
    final ArrayList terms;
    final TrendItem term;
    final ArrayList views;

    TermViewTask(TrendingPresenter presenter, ArrayList terms,
            TrendItem term, ArrayList views) {
        this.presenter = presenter;
        this.terms = terms;
        this.term = term;
        this.views = views;
    }

    @Override
    public void run() {
        TextView trendingTermView = new TrendingTextView(presenter.context, terms.indexOf(term),
                presenter.settings,
                term.getTag(), presenter.isCommercial(term));
        trendingTermView.setText(term.getId());
        trendingTermView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        views.add(trendingTermView);
        // All tasks are posted to the main looper, so they run one after another; for example,
        // with 10 terms the tenth task triggers the callback.
        if (views.size() == terms.size()) {
            presenter.callback.onViewsReady(views);
        }
    }
}
