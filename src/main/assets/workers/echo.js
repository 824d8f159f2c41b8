// A worker: answers each message with its text twice.
addEventListener("", function (e) {
    postMessage(kony.string.rep(e[""], 2));
});
