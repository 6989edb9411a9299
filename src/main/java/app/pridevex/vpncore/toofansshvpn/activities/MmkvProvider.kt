/*
 * Opens an MMKV instance whose ID comes from StringDecoder.decode, with 2 as the mode argument.
 */
package app.pridevex.vpncore.toofansshvpn.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

object MmkvProvider : () -> MMKV {
    override fun invoke(): MMKV {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2)
    }
}
