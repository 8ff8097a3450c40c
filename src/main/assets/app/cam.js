// Shared by setting.html and alarming.html: the camera's address and credentials come from the
// app's "client" object; values are read with get_params.cgi and saved with set_params.cgi.
var cam = (function () {
  var q = {};
  client.getQueryString().substring(1).split('&').forEach(function (p) {
    var i = p.indexOf('=');
    q[p.substring(0, i)] = decodeURIComponent(p.substring(i + 1));
  });
  function url(page, params) {
    var s = 'http://' + q.host + ':' + q.port + '/' + page + '?user=' + encodeURIComponent(q.user) +
      '&pwd=' + encodeURIComponent(q.pwd);
    for (var k in params) s += '&' + k + '=' + encodeURIComponent(params[k]);
    return s;
  }
  function call(page, params, done) {
    var x = new XMLHttpRequest();
    x.open('GET', url(page, params));
    x.onload = function () { done(x.status == 200 ? JSON.parse(x.responseText) : null); };
    x.onerror = function () { done(null); };
    x.send();
  }
  function status(text) { document.getElementById('status').textContent = text; }
  // fields: [name, label, 'text' | 'number' | 'checkbox']
  function form(fields) {
    var f = document.getElementById('form');
    fields.forEach(function (d) {
      var row = document.createElement('label'), input = document.createElement('input');
      input.id = d[0];
      input.type = d[2];
      row.appendChild(document.createTextNode(d[1] + ' '));
      row.appendChild(input);
      f.appendChild(row);
      f.appendChild(document.createElement('br'));
    });
    status('Loading...');
    call('get_params.cgi', { json: 1 }, function (p) {
      if (!p) return status('The camera does not answer.');
      fields.forEach(function (d) {
        var input = document.getElementById(d[0]);
        if (d[2] == 'checkbox') input.checked = p[d[0]] == 1; else input.value = p[d[0]];
      });
      status('');
    });
  }
  function save(fields) {
    var params = { save: 1, json: 1 };
    fields.forEach(function (d) {
      var input = document.getElementById(d[0]);
      params[d[0]] = d[2] == 'checkbox' ? (input.checked ? 1 : 0) : input.value;
    });
    call('set_params.cgi', params, function (r) { status(r ? 'Saved.' : 'Saving failed.'); });
  }
  function reboot() {
    call('set_params.cgi', { save: 1, reboot: 1, json: 1 }, function (r) { status(r ? 'Rebooting...' : 'Reboot failed.'); });
  }
  return { form: form, save: save, reboot: reboot };
})();
