package webview

/** The device sensors a sheet offers the page. */
interface SensorsProvider
