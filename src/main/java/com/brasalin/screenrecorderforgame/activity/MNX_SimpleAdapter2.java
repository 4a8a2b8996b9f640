/*
 * Shows a list whose items come from the shared list MNX_P_util.packArr2, where each entry is an
 * image path or URL whose last segment holds a package name and a title joined by "_". getView
 * loads the entry's image with Glide, animates the icon and shows the title part. Tapping the row
 * or its button opens the store details page for the package part. The count and each item are
 * read from packArr2 on every call, so the adapter always reflects that list's current contents.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasalin.screenrecorderforgame.R;

import java.util.Random;

public class MNX_SimpleAdapter2 extends BaseAdapter {
    Activity context;
    /**
     * A quarter of the display width in pixels, set once in the constructor; on a 1080-pixel-wide
     * screen it is 270.
     */
    int width = 0;

    public MNX_SimpleAdapter2(Activity context) {
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels / 4;
    }


    @Override
    public int getCount() {
        return MNX_P_util.packArr2.size();
    }

    @Override
    public Object getItem(int position) {
        return MNX_P_util.packArr2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int frameIndex;
        Random random = new Random();
        // nextInt(3) gives 0, 1 or 2, so the drawable looked up by name is frm0, frm1 or frm2;
        // getIdentifier gives 0 when no such drawable exists.
        frameIndex = random.nextInt(3);
        String packageName = context.getPackageName();
        int frameId = context.getResources()
                .getIdentifier(packageName + ":drawable/" + "frm" + frameIndex, null, null);
        BitmapFactory.decodeResource(context.getResources(), frameId);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cnxa_java_row_online_applist_home, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.icon);
            holder.img = convertView.findViewById(R.id.img);
            holder.tvTitle = convertView.findViewById(R.id.title);
            holder.btndownload = convertView.findViewById(R.id.btn_install);
            holder.ll_row = convertView.findViewById(R.id.ll_row);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure here is swallowed. A name with no "_" throws on nameParts[1], so the row
        // keeps whatever title it showed before.
        try {
            String data = MNX_P_util.packArr2.get(position);
            Animation anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.icon_anim);
            AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.text_anim);
            // The same entry string is the image source for Glide and the text split below for the
            // title and package.
            Glide.with(context).load(data).into(holder.imageView);
            holder.imageView.startAnimation(anim);
            holder.tvTitle.setSelected(true);
            // entry file name is "<package>_<title>.png"
            String[] pathParts = data.split("/");
            String[] nameParts = pathParts[pathParts.length - 1].split("_");
            // For ".../com.example.game_Racer.png" the last segment splits into "com.example.game"
            // and "Racer.png", so the title is "Racer"; with more underscores only the second
            // piece is shown.
            holder.tvTitle.setText(nameParts[1].replace(".png", ""));
        } catch (Exception e) {
        }
        // A new listener is set on every bind, capturing this position and replacing the one from
        // the row's previous use.
        holder.btndownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String data = MNX_P_util.packArr2.get(position);
                    String[] pathParts = data.split("/");
                    String[] nameParts = pathParts[pathParts.length - 1].split("_");
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The part before the first "_" is the package id; if no app handles the
                    // market URI, the ActivityNotFoundException is caught and the tap does
                    // nothing.
                    rate.setData(Uri.parse("market://details?id=" + nameParts[0]));
                    // The result, with request code 159, goes to the hosting activity's
                    // onActivityResult.
                    context.startActivityForResult(rate, 159);
                } catch (Exception ignore) {
                }
            }
        });

        // A tap anywhere on the row does the same as the button.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String data = MNX_P_util.packArr2.get(position);
                    String[] pathParts = data.split("/");
                    String[] nameParts = pathParts[pathParts.length - 1].split("_");
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rate.setData(Uri.parse("market://details?id=" + nameParts[0]));
                    context.startActivityForResult(rate, 159);
                } catch (Exception ignore) {
                }
            }
        });

        return convertView;
    }


    /**
     * Holds a row's child views so findViewById runs only at inflation.
     */
    private class ViewHolder {
        ImageView imageView, img;
        TextView tvTitle;
        Button btndownload;
        LinearLayout ll_row;
    }
}
