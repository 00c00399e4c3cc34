package com.naver.plug.cafe.ui.article.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.CommentListModel;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

/**
 * A picture of the article's body.
 */
public class ImageViewHolder {
    private final ImageView image;
    private Bitmap bitmap;

    public ImageViewHolder(View view) {
        image = (ImageView) view.findViewById(R.id.image);
    }

    /**
     * Shows the attachment's picture, freeing the one shown before.
     */
    public void bind(ArticleDetailFragmentView fragmentView, ImageAttachment attachment, CommentListModel model) {
        release();
        bitmap = BitmapFactory.decodeFile(attachment.getPath());
        image.setImageBitmap(bitmap);
    }

    /**
     * Takes the picture off the view and frees its memory.
     */
    public void release() {
        image.setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
