// A worker whose script throws as it loads.
throw new Error("the worker failed on purpose");
