package com.photoalbum;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.Welnonex.collaboration.R;

/**
 * Views of one tile of R.layout.fragment_cselected_video: the image thumbnail, the video
 * thumbnail that doubles as its play button, the video mark, the upload progress bar and the
 * tile's root layout.
 */
public class PicHolder extends RecyclerView.ViewHolder {
    public ImageView imgPicture;
    public ImageView imgVideoPlaybtn;
    public ImageView imgChkBOx;
    public ProgressBar progressBar;
    public View rootlayout;

    public PicHolder(View itemView) {
        super(itemView);
        imgPicture = (ImageView) itemView.findViewById(R.id.imgPicture);
        imgVideoPlaybtn = (ImageView) itemView.findViewById(R.id.imgVideoPlaybtn);
        imgChkBOx = (ImageView) itemView.findViewById(R.id.imgChkBOx);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        rootlayout = itemView.findViewById(R.id.rootlayout);
    }
}
