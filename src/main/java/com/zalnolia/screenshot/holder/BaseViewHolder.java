package com.zalnolia.screenshot.holder;

import com.melsabex.assistant.dadapter.ItemView;
import com.zalnolia.screenshot.inter.common.NotConfuseInterface;

import e2.d_2;

/**
 * Title：封装基类的型 <br/>
 */
abstract public class BaseViewHolder extends ItemView implements NotConfuseInterface
{
    /**
     * Subclasses set both in inflate before refresh uses them.
     */
    protected e2.c_2 options;
    protected d_2 loader;
}
