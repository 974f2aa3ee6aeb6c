package app.alipay.channel

/** The map that PayTask.payV2 returns. */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String = rawResult["resultStatus"].orEmpty()
}
