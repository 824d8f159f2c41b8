// The example app: a form with a box holding labels and buttons, the string library, a worker
// and a second form. Each result is shown in a label of the first form.
var results = [];

results.push("rep: " + kony.string.rep("ab", 3));
try {
    kony.string.rep(null, 2);
} catch (e) {
    results.push("rep(null, 2) failed: " + e.message);
}
try {
    Label();
} catch (e) {
    results.push("Label() failed: " + e.message);
}

var status = Label({id: "status", text: "Tap the button", skin: "sknStatus"});
var output = Label({id: "output", text: results.join("\n"), skin: "sknOutput"});
var workerLabel = Label({id: "worker", text: "worker: waiting"});
var tap = Button({id: "tap", text: "Tap", skin: "sknButton", focusSkin: "sknButtonFocus", onClick: function (button) {
    status.text = "Tapped: " + button.text;
    Alert({message: "Hello from the app"});
}});
var next = Button({id: "next", text: "Next form", skin: "sknButton", focusSkin: "sknButtonFocus", onClick: function () {
    showForm(second);
    destroyForm(first);
}});
var box = Box({id: "box", orientation: "vertical"});
kony.ui.FlexContainer.add(box, status, tap, next, output, workerLabel);

var first = Form({id: "first", title: "First form"});
kony.ui.FlexContainer.add(first, box);
var second = Form({id: "second", title: "Second form"});
kony.ui.FlexContainer.add(second, Label({id: "hello", text: "This is the second form"}));
showForm(first);

// The worker's event and data names are hidden strings in this build: "" (see README).
var worker = new WorkerThread("workers/echo.js");
worker.addEventListener("message", function (e) {
    workerLabel.text = "worker: " + e.data;
});
worker.postMessage("ping");

var broken = new WorkerThread("workers/broken.js");
broken.addEventListener("error", function (e) {
    results.push("worker error at line " + e[""]);
    output.text = results.join("\n");
});
