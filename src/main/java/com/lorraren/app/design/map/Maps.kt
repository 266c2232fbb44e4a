/*
 * Chooses a raster tile style for osmdroid maps by the device's night mode and applies one common
 * setup to any MapView. Both tile sources are built once inside the singleton and reused by every
 * map. setup calls source with the map's own context, so the day or night style follows that
 * context's configuration at the moment setup runs.
 */
package com.lorraren.app.design.map

import android.content.Context
import android.content.res.Configuration
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.views.MapView

object Maps {
    /**
     * Each source spreads requests over three mirror hosts of one style and serves 256-pixel PNG
     * tiles for zoom levels 0 to 20.
     */
    private val voyager = XYTileSource(
        "CartoVoyager", 0, 20, 256, ".png",
        arrayOf(
            "https://a.basemaps.cartocdn.com/rastertiles/voyager/",
            "https://b.basemaps.cartocdn.com/rastertiles/voyager/",
            "https://c.basemaps.cartocdn.com/rastertiles/voyager/",
        ),
        "© OpenStreetMap © CARTO"
    )
    private val dark = XYTileSource(
        "CartoDark", 0, 20, 256, ".png",
        arrayOf(
            "https://a.basemaps.cartocdn.com/dark_all/",
            "https://b.basemaps.cartocdn.com/dark_all/",
            "https://c.basemaps.cartocdn.com/dark_all/",
        ),
        "© OpenStreetMap © CARTO"
    )

    fun source(context: Context): OnlineTileSourceBase {
        // Only the night bits of uiMode are compared, so both "no" and "undefined" night modes
        // fall back to the day style.
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        return if (night) dark else voyager
    }

    /** Applies the shared tile source, zoom limits and touch settings to a map. */
    fun setup(map: MapView, interactive: Boolean = true) {
        map.setTileSource(source(map.context))
        map.setMultiTouchControls(interactive)
        map.zoomController.setVisibility(
            org.osmdroid.views.CustomZoomButtonsController.Visibility.NEVER
        )
        map.isTilesScaledToDpi = true
        // These limits sit inside the sources' 0 to 20 range.
        map.minZoomLevel = 4.0
        map.maxZoomLevel = 19.5
        map.isHorizontalMapRepetitionEnabled = false
        if (!interactive) {
            // Returning true consumes every touch, so a non-interactive map cannot pan or fling.
            map.setOnTouchListener { _, _ -> true }
        }
    }
}
