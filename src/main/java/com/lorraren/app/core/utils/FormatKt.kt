@file:JvmName("FormatKt")

package com.lorraren.app.core.utils

/** Raccourci partagé : valeur si non vide, sinon un libellé de repli. */
fun String.ifEmptyThen(fallback: String) = if (isEmpty()) fallback else this
