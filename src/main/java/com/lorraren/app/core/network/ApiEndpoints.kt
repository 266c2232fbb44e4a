/*
 * Central list of the request paths the network code uses, each starting with a slash and carrying
 * no host. Fixed paths are constants, and paths that embed a resource id are built by the
 * functions, which splice the id in as given.
 */
package com.lorraren.app.core.network

object ApiEndpoints {
    const val LOGIN = "/login"
    const val REGISTER = "/registration"
    const val PASSWORD_FORGOT = "/password/forgot"
    const val OTP_SEND = "/otp/send"
    const val OTP_VERIFY = "/otp/verify"
    const val SESSION_REFRESH = "/session/refresh"
    const val SESSION_LOGOUT = "/session/logout"
    const val UPLOADS = "/uploads"
    const val PROFILE = "/profile"
    const val SHOPS = "/shops"
    const val MARKET_CATEGORIES = "/market/categories"
    const val MARKET_PRODUCTS = "/market/products"
    const val MARKET_ADS = "/market/ads"
    const val MARKET_DELIVERIES = "/market/deliveries"
    /**
     * Creation uses the singular "delivery" segment, unlike the plural listing path
     * MARKET_DELIVERIES.
     */
    const val MARKET_DELIVERY_CREATE = "/market/delivery/create"
    const val KYC_STATUS = "/kyc/status"
    const val KYC_SUBMIT = "/kyc/submit"
    const val TRACKING_LOGS = "/tracking/logs"
    const val NOTIFICATIONS = "/notifications"
    const val NOTIFICATION_READ_ALL = "/notifications/read-all"
    const val NOTIFICATION_UNREAD_COUNT = "/notifications/unread-count"
    const val NOTIFICATION_FCM_TOKEN = "/notifications/fcm-token"
    const val SUPPORT_TICKETS = "/support/tickets"
    const val SUPPORT_HEARTBEAT = "/support/heartbeat"
    const val SUPPORT_ADMIN_PRESENCE = "/support/admin/presence"

    /**
     * The id is inserted without encoding, so callers pass a value already fit for one path
     * segment; shop("7") gives "/shops/7".
     */
    fun shop(id: String) = "/shops/$id"
    fun shopImages(id: String) = "/shops/$id/images"
    /**
     * Category ids sit directly under /market, so marketCategoryProducts("5") yields
     * "/market/5/products", while a single product uses the singular "product" segment ending in
     * "/view".
     */
    fun marketCategoryProducts(id: String) = "/market/$id/products"
    fun marketProduct(id: String) = "/market/product/$id/view"
    fun marketDelivery(id: String) = "/market/delivery/$id/view"
    fun marketDeliveryItems(id: String) = "/market/delivery/$id/items"
    fun marketDeliveryCancel(id: String) = "/market/delivery/$id/cancel"
    fun marketDeliveryConfirmReception(id: String) = "/market/delivery/$id/confirm-reception"
    /**
     * This is the only path under /fulfillment, and it is keyed by order id.
     */
    fun driverLocation(orderId: String) = "/fulfillment/orders/$orderId/driver-location"
    fun notificationRead(id: String) = "/notifications/$id/read"
    fun supportTicket(id: String) = "/support/tickets/$id"
    fun supportMessages(id: String) = "/support/tickets/$id/messages"
    fun supportMessagesRead(id: String) = "/support/tickets/$id/messages/read"
    fun supportTyping(id: String) = "/support/tickets/$id/typing"
    fun supportClose(id: String) = "/support/tickets/$id/close"
    fun supportReopen(id: String) = "/support/tickets/$id/reopen"
}
