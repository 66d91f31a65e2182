// The pages' side of the app's bridge (JavaScript interface WVJBInterface), shared by the /h5/ pages.
window.WVJBBridge = {
  callbacks: {}, handlers: {}, id: 0,
  call: function (name, data, cb) {
    var m = {handlerName: name, data: data === undefined ? null : data};
    if (cb) { m.callbackId = 'cb_' + (++this.id); this.callbacks[m.callbackId] = cb; }
    WVJBInterface.notice(JSON.stringify(m));
  },
  register: function (name, fn) { this.handlers[name] = fn; },
  _fetchQueue: function () {
    var self = this;
    JSON.parse(WVJBInterface.fetchQueue()).forEach(function (m) {
      if (m.responseId) {
        var cb = self.callbacks[m.responseId];
        delete self.callbacks[m.responseId];
        if (cb) cb(m.responseData);
        return;
      }
      var h = self.handlers[m.handlerName];
      var r = h ? h(m.data) : null;
      if (m.callbackId) WVJBInterface.notice(JSON.stringify({responseId: m.callbackId, responseData: r === undefined ? null : r}));
    });
  }
};
function $(id) { return document.getElementById(id); }
