JsBridge.call(JSON.stringify({func: "greet", params: {name: "page"}, callbackId: "1"}));
