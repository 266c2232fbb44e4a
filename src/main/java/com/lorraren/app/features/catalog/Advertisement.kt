package com.lorraren.app.features.catalog

/** A banner advertisement with its images and an optional target. */
data class Advertisement(
    val id: String,
    val name: String,
    val imageUrls: List<String>,
    val targetType: String?,
    val targetId: String?,
)
