package com.lorraren.app.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lorraren.app.R

// The forms of the helpers in Styles.kt that take the Context, View or colour as first argument.
// Kept in their own file: each has the same JVM signature as its receiver form.

fun dp(context: Context, dp: Int): Float = context.dp(dp)
fun dpi(context: Context, dp: Int): Int = context.dpi(dp)
fun col(context: Context, @ColorRes res: Int): Int = context.col(res)
fun withAlpha(color: Int, alpha: Float): Int = color.withAlpha(alpha)

fun rounded(context: Context, fill: Int, radiusDp: Int, stroke: Int = 0, strokeDp: Number = 1): GradientDrawable =
    context.rounded(fill, radiusDp, stroke, strokeDp)
fun capsule(context: Context, fill: Int): GradientDrawable = context.capsule(fill)
fun oval(context: Context, fill: Int): GradientDrawable = context.oval(fill)
fun panel(context: Context, radiusDp: Int, fill: Int = context.col(R.color.card)): GradientDrawable =
    context.panel(radiusDp, fill)
fun glass(context: Context, radius: Int): GradientDrawable = context.glass(radius)
fun icon(context: Context, @DrawableRes res: Int): Drawable = context.icon(res)

/** The brand gradient behind hero cards. */
fun heroSurface(context: Context, radiusDp: Int): GradientDrawable =
    context.brandGradient().apply { cornerRadius = context.dp(radiusDp) }

fun pressable(view: View, scale: Float) = view.pressable(scale)
