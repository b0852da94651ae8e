(function () {
  if (window.NMOJSBridge) return;
  function call(method, arg, code) { NMOJSBridgeNative.call(method, arg == null ? null : String(arg), code || 0); }
  function NMOJSBridgeCommon() {}
  NMOJSBridgeCommon.prototype.close = function () { call("close"); };
  NMOJSBridgeCommon.prototype.toast = function (msg) { call("toast", msg); };
  NMOJSBridgeCommon.prototype.alert = function (msg) { call("alert", msg); };
  NMOJSBridgeCommon.prototype.getSdkToken = function () { call("getSdkToken"); };
  NMOJSBridgeCommon.prototype.setSdkToken = function (token) { this.sdkToken = token; };
  NMOJSBridgeCommon.prototype.login = function (data) { call("login", data); };
  NMOJSBridgeCommon.prototype.copy = function (text) { call("copy", text); };
  NMOJSBridgeCommon.prototype.setCopyStatus = function (ok) { this.copied = ok; };
  NMOJSBridgeCommon.prototype.saveMigrateCode = function (code) { call("saveMigrateCode", code); };
  NMOJSBridgeCommon.prototype.error = function (code, msg) { call("error", msg, code); };
  NMOJSBridgeCommon.prototype.screenShot = function () { call("screenShot"); };
  NMOJSBridgeCommon.prototype.verify = function (data) { call("verify", data); };
  window.NMOJSBridgeCommon = NMOJSBridgeCommon;
  window.NMOJSBridge = { Common: new NMOJSBridgeCommon() };
  call("ready");
})();
