/*
 * Abstract ItemView row that holds image display options and an image loader for subclasses;
 * ImageHolder sets both in inflate and then uses them in refresh.
 */
package com.zalnolia.screenshot.holder;

import com.melsabex.assistant.dadapter.ItemView;
import com.zalnolia.screenshot.inter.common.NotConfuseInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Title：封装基类的型 <br/>
 */
abstract public class BaseViewHolder extends ItemView implements NotConfuseInterface
{
    protected DisplayImageOptions options;
    protected ImageLoader loader;
}
