/*
 * Passes an update-status body straight to UpdateRepository.getUpdateStatu and returns its
 * Resource result unchanged.
 */
package app.update.repository

import com.data.model.Resource
import com.data.model.UpdateInfo
import com.data.model.UpdateStatusBody

class UpdateStatusRepository(private val updateRepository: UpdateRepository) {
    suspend fun getUpdateStatu(body: UpdateStatusBody): Resource<UpdateInfo> =
        updateRepository.getUpdateStatu(body)
}
