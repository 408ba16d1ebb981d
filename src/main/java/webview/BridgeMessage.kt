package webview

/** A handler of one kind of bridge message. */
interface BridgeMessage
