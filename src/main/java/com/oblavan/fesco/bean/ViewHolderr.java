/*
 * Holds the views of one list row, an image and four text views, plus a String, so a row's
 * children can be looked up once and then reused. The class only stores and returns references:
 * nothing is created or checked, and each field stays null until its setter is called.
 */
package com.oblavan.fesco.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderr {

    private ImageView imageView_item_image;

    /**
     * Despite its name, this field holds a String, not a TextView.
     */
    private String textView_item_image_name;

    private TextView textView_item_loginname;

    private TextView textView_item_content;

    private TextView textView_item_comments_count;

    private TextView textView_item_up_num;

    public ImageView getImageView_item_image() {
        return imageView_item_image;
    }

    public TextView getTextView_item_comments_count() {
        return textView_item_comments_count;
    }

    public TextView getTextView_item_content() {
        return textView_item_content;
    }

    public String getTextView_item_image_name() {
        return textView_item_image_name;
    }

    public TextView getTextView_item_loginname() {
        return textView_item_loginname;
    }

    public TextView getTextView_item_up_num() {
        return textView_item_up_num;
    }

    public void setImageView_item_image(ImageView imageView_item_image) {
        this.imageView_item_image = imageView_item_image;
    }

    public void setTextView_item_comments_count(TextView textView_item_comments_count) {
        this.textView_item_comments_count = textView_item_comments_count;
    }

    public void setTextView_item_content(TextView textView_item_content) {
        this.textView_item_content = textView_item_content;
    }

    /**
     * Takes a String, matching the field it sets.
     */
    public void setTextView_item_image_name(String textView_item_image_name) {
        this.textView_item_image_name = textView_item_image_name;
    }

    public void setTextView_item_loginname(TextView textView_item_loginname) {
        this.textView_item_loginname = textView_item_loginname;
    }

    public void setTextView_item_up_num(TextView textView_item_up_num) {
        this.textView_item_up_num = textView_item_up_num;
    }
}
