package com.lorraren.app.features.main

/**
The bottom-nav tabs: Home · Catalog · Cart · Orders · Account.
 */
enum class Tab { HOME, CATALOG, CART, ORDERS, ACCOUNT }
