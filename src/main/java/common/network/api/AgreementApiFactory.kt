package common.network.api

typealias AgreementApiFactory = app.net.core.ApiClient

/** An agreement page: type 1 privacy, 2 user, 7 SDK list, 8 detailed list. */
class Agreement(val protocolType: Int? = null, val protocolUrl: String? = null)
