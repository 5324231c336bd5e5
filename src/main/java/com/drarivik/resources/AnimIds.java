/*
 * Holds a single anim resource id, 2131034112, in one private static int field.
 */
package com.drarivik.resources;

/** 
 * 类名称：AnimIds
 * 类描述：anim资源id
 */
public final class AnimIds 
{
    private static int animA = 2131034112;
}
