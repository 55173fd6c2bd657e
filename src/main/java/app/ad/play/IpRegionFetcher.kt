/*
 * Runs a region lookup on the IO dispatcher and stores its flag in MMKV under base_ip_region as
 * "1" or "0", along with the returned ts under register_fid_time. It then reports the flag to the
 * optional callback; a null result or any exception reports true.
 */
package app.ad.play

import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IpRegionFetcher(
    private val callback: IpRegionCallback?,
    private val map: HashMap<String, Any>,
) {

    suspend fun fetch() {
        try {
            val api = withContext(Dispatchers.IO) {
                // The lookup gets a fresh HashMap copy of map rather than the instance held by
                // this fetcher.
                fetchIpRegion(HashMap<String, Any?>(map))
            }
            // A missing region or a failed request is reported as true
            api.apiData()?.let {
                if (it.flag) {
                    YMmkvUtils.set("base_ip_region", "1")
                    callback?.onResult(true)
                } else {
                    YMmkvUtils.set("base_ip_region", "0")
                    callback?.onResult(false)
                }
                YMmkvUtils.set("register_fid_time", it.ts)
            } ?: callback?.onResult(true)
        } catch (e: Exception) {
            callback?.onResult(true)
        }

    }
}
