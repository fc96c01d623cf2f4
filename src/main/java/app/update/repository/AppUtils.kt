package app.update.repository

import com.data.model.Resource
import com.data.model.UpdateInfo
import com.data.model.UpdateStatusBody

class AppUtils(private val updateRepository: UpdateRepository) {
    suspend fun getUpdateStatu(body: UpdateStatusBody): Resource<UpdateInfo> =
        updateRepository.getUpdateStatu(body)
}
