package app.net.core

import com.data.bean.FeedbackRequest
import com.data.model.UpdateInfo
import com.data.model.UpdateStatusBody
import com.hfhgvv.bnmhgf.ColumnResponse
import com.hfhgvv.bnmhgf.HotWordResponse
import com.hfhgvv.bnmhgf.RingColumnResponse
import com.hfhgvv.bnmhgf.RingListResponse
import com.hfhgvv.bnmhgf.VideoListResponse
import com.network.api.PhoneLocation
import com.zallaria.bnnmhf.BaseResponse
import common.network.api.Agreement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The calls of the app's servers. List calls take `a` (account key), `id` (column), `px` (page
 * from 0), `ps` (page size) and `tc` (request token); a search takes `w` in place of `id`.
 */
interface ApiService {
    @GET("columns")
    suspend fun fetchMain(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RingColumnResponse

    @GET("columns")
    suspend fun fetchColumns(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnResponse

    @GET("hotwords")
    suspend fun getHotWords(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): HotWordResponse

    @GET("rings")
    suspend fun getRingList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RingListResponse

    @GET("search")
    suspend fun searchRings(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RingListResponse

    @GET("videos")
    suspend fun fetchVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoListResponse

    /** The place of a phone number (`number`); data is null for an unknown number. */
    @GET("location")
    suspend fun getPhoneLocation(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseResponse<PhoneLocation?>

    @POST("update")
    suspend fun updateStatu(@Body body: UpdateStatusBody): BaseResponse<UpdateInfo>

    @POST("feedback")
    suspend fun feedback(@Body body: FeedbackRequest): BaseResponse<String>

    @GET("agreements")
    suspend fun getAgreements(): BaseResponse<List<Agreement>?>
}
