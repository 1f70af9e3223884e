/*
 * Binds a list of Image entries to gallery cells, treating each getData() value as a file path,
 * and shows each file as a 110×110 center-cropped Glide thumbnail. When a network is available,
 * tapping a cell reads the whole file, Base64-encodes it into the shared "byteArray" preference
 * and starts ImageUploader to upload those bytes.
 */
package com.garlevan.pictureit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.pictureit.util.util;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private List<Image> mList = new ArrayList<>();
    private Context mContext;
    private ShareInfo _info;

    public RecyclerAdapter(Context mContext, List<Image> mList) {
        // The caller's list object is kept rather than copied, so getItemCount and clicks see
        // later changes to it.
        this.mList = mList;
        this.mContext = mContext;
        _info = new ShareInfo(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A new listener is attached on every bind. It uses the position ViewHolder.onClick passes
        // at click time rather than the bound position, so it follows the holder's current place
        // in the list.
        holder.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (!util.isNetworkAvailable(mContext)) {
                        util.alert(mContext, mContext.getString(R.string.error_no_internet));
                        return;
                    }
                    // A failure, such as an unreadable file, is printed and no upload starts.
                    byte[] imgFile = util.fileToByteArray(mList.get(position).getData());
                    String byteArray = Base64.encodeToString(imgFile, Base64.DEFAULT);
                    _info.putString("byteArray", byteArray);
                    Intent i = new Intent(mContext, ImageUploader.class);
                    mContext.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        Uri imageUri = Uri.fromFile(new File(mList.get(position).getData()));

        Glide.with(mContext)
                .load(imageUri)
                .override(110, 110)
                .centerCrop()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * clickListener is set in onBindViewHolder, which RecyclerView calls before a holder is
         * shown, so a tap on a visible cell finds it set.
         */
        @Override
        public void onClick(View view) {
            clickListener.onItemClick(view, getPosition());
        }
    }


}
