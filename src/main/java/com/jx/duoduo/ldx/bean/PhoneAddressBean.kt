package com.jx.duoduo.ldx.bean

/** Location of a phone number: `{"data":{"province","city","sp"}}` (sp = the carrier). */
class PhoneAddressBean {
    var data: DataDTO? = null

    class DataDTO {
        var province: String? = null
        var city: String? = null
        var sp: String? = null
    }
}
