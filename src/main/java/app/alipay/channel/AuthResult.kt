package app.alipay.channel

/**
 * The map that an Alipay auth returns; its result is a key=value&key=value string, whose
 * result_code gives resultCode. With removeBrackets the quotes or braces around values go.
 */
class AuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {
    val resultStatus: String = rawResult["resultStatus"].orEmpty()
    val resultCode: String? = rawResult["result"].orEmpty().split("&")
        .firstOrNull { it.substringBefore("=") == "result_code" }
        ?.substringAfter("=")
        ?.let { if (removeBrackets) it.trim('"', '{', '}') else it }
}
