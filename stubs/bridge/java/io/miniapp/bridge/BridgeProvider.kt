// Stand-in for the maker's separate bridge module (io.miniapp.bridge), which no registry serves:
// only the members this library calls. A host hands a BridgeProviderFactory in through AppConfig.
package io.miniapp.bridge

/** What a mini app's page is bridged to; the library only passes it on. */
interface BridgeProvider
