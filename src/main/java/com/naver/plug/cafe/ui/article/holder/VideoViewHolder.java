/*
 * Describes a body video by its file name and its length in minutes and seconds.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ResourceUtils;
import com.naver.plug.cafe.ui.article.CommentListModel;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import java.io.File;

/**
 * A video of the article's body: its file name and length.
 */
public class VideoViewHolder {
    private final TextView videoInfo;

    public VideoViewHolder(View view) {
        videoInfo = (TextView) view.findViewById(R.id.video_info);
    }

    public void bind(ArticleDetailFragmentView fragmentView, VideoAttachment video, CommentListModel model) {
        // Integer division drops the leftover milliseconds. For example, 125999 ms gives 125 s,
        // shown as 2 minutes and 5 seconds.
        long seconds = video.getDurationMillis() / 1000;
        videoInfo.setText(ResourceUtils.getString(R.string.article_video_info,
                new File(video.getPath()).getName(), seconds / 60, seconds % 60));
    }
}
