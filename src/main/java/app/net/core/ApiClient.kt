package app.net.core

import com.ggvbnb.bnnmh.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Properties

/**
 * Makes the service of server number [server]; its base URL is `server.<n>` of the shipped
 * assets/server.properties. ApiFactory, RingApi, ServiceFactory and AgreementApiFactory are this.
 */
class ApiClient(private val server: Int) {

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl(server))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        internal val client = OkHttpClient()

        private val settings by lazy {
            Properties().apply { App.getInstance().assets.open("server.properties").use { load(it) } }
        }

        fun baseUrl(server: Int): String = settings.getProperty("server.$server")
    }
}
