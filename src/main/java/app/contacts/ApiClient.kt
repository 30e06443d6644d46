package app.contacts

/** The backend, reached over HTTP. */
internal object ApiClient {
  /** Primary host first, then the fallback. */
  private val baseUrls = listOf("https://api.acme.example", "https://acme-backend.example")

  /** Returns the first body a host sends for [path], or null if none answers. */
  @JvmStatic
  fun fetchFromAnyHost(path: String): String? {
    val addresses = buildAddresses(path)
    val total = addresses.size
    var index = 0
    while (index < total) {
      val address = addresses[index]
      // Hosts are tried in list order. A null result moves on to the next host.
      val body = AppHelpers.fetchUrlBytes(524288, address, "application/json")?.let { String(it, Charsets.UTF_8) }
      if (body != null) return body
      index++
    }
    return null
  }

  private fun buildAddresses(path: String): ArrayList<String> {
    val bases = baseUrls
    val addresses = ArrayList<String>(bases.size)
    for (baseUrl in bases) {
      addresses.add(baseUrl + path)
    }
    return addresses
  }
}
