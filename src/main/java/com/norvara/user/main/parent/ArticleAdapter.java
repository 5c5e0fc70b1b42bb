/*
 * Shows a list of ArticleModel items as cards, and each card opens its web link in
 * CommonH5Activity when tapped. The list grows through addArticles and empties through
 * clearArticles, and both refresh the whole list. Holders read the Context that onCreateViewHolder
 * stores, so holders must be created only through that method.
 */
package com.norvara.user.main.parent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.ArticleModel;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in onCreateViewHolder; holders use it for image loading, the rounded
     * background and starting the activity.
     */
    private Context context;
    private List<ArticleModel> articles = new ArrayList<>();

    /**
     * Appends rather than replaces, so paging callers add each new page after the items already
     * shown.
     */
    public void addArticles(List<ArticleModel> articleModels) {
        articles.addAll(articleModels);
        notifyDataSetChanged();
    }

    public void clearArticles() {
        articles.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigned before the holder is built, because the ArticleViewHolder constructor already
        // uses context for the rounded background.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parent_list_cell,parent,false);
        return new ArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ArticleViewHolder)holder).bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView time;
        public View divider;
        public LinearLayout container;

        /**
         * Set by bind, so the click handler acts on whichever item this recycled view currently
         * shows.
         */
        private ArticleModel article;

        public ArticleViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an article without a web_link are ignored.
                    if (article.web_link == null){
                        return;
                    }
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url",article.web_link);
                    context.startActivity(intent);
                }
            });
            image = (ImageView)v.findViewById(R.id.image);
            title = (TextView)v.findViewById(R.id.title);
            subtitle = (TextView)v.findViewById(R.id.subtitle);
            time = (TextView)v.findViewById(R.id.time);
            divider = v.findViewById(R.id.line);
            container = (LinearLayout)v.findViewById(R.id.medicalbg);
            // Rounding is applied once per holder rather than on every bind, since the background
            // does not depend on the article.
            CommonUtils.setRoundBackground(context, container, 10, context.getResources().getColor(R.color.color_white));
        }

        public void bind(ArticleModel data) {
            article = data;
            CommonUtils.loadImageSimple(context, image, true, article.article_pic);
            title.setText(article.article_title);
            subtitle.setText(article.article_desc);
            time.setText(article.article_time);
        }
    }
}
