#!/usr/bin/env python3
"""Stand-in for the scanner's scan controller (XML-RPC device controller).

This is NOT the device and drives no hardware.  It answers the XML-RPC calls
the diagnostic program sends to the scan controller and only holds a
simulated device state: sensors, keys, height adjustment, motor, LEDs,
registers, iButton contents, flags.  Calls that make the real device act
change that state (e.g. diagnostic.controlHeightAdjust("start") swaps
HubUnten/HubOben, diagnostic.motor_test_start sets sensors.Drehzahl to 1
(0 while motorBlocked), diagnostic.goToPosition sets documentPosition,
setRegister(4, 0x40) sets scanRun).

Usage:  python3 stubs/scancontroller.py [--port N] [--app-dir DIR] [--verbose]
        (listens on 127.0.0.1, port 8888 by default, paths "/" and "/RPC2")

Wire conventions (as the program expects them):
  * `open` takes no parameters and answers the session id as a plain string;
    every other program call carries that session id as first parameter.
  * Every other answer is a struct with faultCode (int, 0 = OK), faultString
    (string) when faultCode != 0, `data` where the caller reads a single value,
    and the method's own top-level keys.  No nil, ints within i4.
  * Unknown method names answer an XML-RPC fault "Bad method ..." (the client
    turns that into faultCode -1).  A wrong/missing session id answers
    faultCode -2, wrong parameter types faultCode -3.

Own calls for a person or a test (no session id):
  stub.setState(struct)                  deep-merge keys into the simulated
        state (nested dicts like sensors/buttonPressed are merged too); answers
        {faultCode: 0, state: <whole state>}; stub.setState({}) just reads it.
        Unknown keys or wrong value types raise an XML-RPC fault.
  stub.setFault(methodName, faultCode, faultString="")
        from then on methodName (wire name, e.g. "diagnostic.setMode") answers
        {faultCode, faultString} without acting; faultCode 0 clears it.
  Examples: press a key -> setState({"buttonPressed": {"start": 1}}), wait
  >= 250 ms (the program polls every 200 ms), setState({"buttonPressed":
  {"start": 0}}); open the top -> setState({"sensors": {"OtOffen": 1}});
  dust -> setState({"dust": 1}) (system.dustDetection then answers -200).
"""

import argparse
import copy
import os
import socketserver
import sys
import threading
from xmlrpc.client import Fault
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

I4_MIN, I4_MAX = -2 ** 31, 2 ** 31 - 1
FC_SESSION, FC_PARAMS = -2, -3

# 22-char RM number: "RM3000" + type 02 (44", height adjustment) + width 50
# + add-id 231 (USB 3 scanner) + serial 00001 + 4 free chars.
DEFAULT_RM = "RM3000" + "02" + "50" + "231" + "00001" + "0000"
BUTTONS = ("profile1", "profile2", "profile3", "profile4", "profile5",
           "profile6", "heightAdjust", "forward", "backward", "start", "stop")
LEDS = ("profile1", "profile2", "profile3", "profile4", "profile5",
        "profile6", "status", "error")
MODES = ("normal", "testmode", "diagmode")
SIGNALS = ("buzzer", "led_state", "speed_ok")

# keys reported by system.getStatus (all ints, or structs of ints)
STATUS_KEYS = ("paperReady", "documentPosition", "documentWidth", "scanRun",
               "hmiAvailable", "buttonPressed", "sensors")

DEFAULT_STATE = {
    # --- reported by system.getStatus ---
    "paperReady": 1,          # 1 = chart/paper inserted
    "documentPosition": 0,    # 0 = home position
    "documentWidth": 0,       # bitmask of covered width sensors (0 = all free)
    "scanRun": 0,             # follows bit 0x40 of register 4
    "hmiAvailable": 1,        # 1 = keyboard (operating panel) connected
    "buttonPressed": {b: 0 for b in BUTTONS},
    "sensors": {
        "OtOffen": 0,         # 1 = top open
        "Stdby1": 0, "Stdby2": 0, "Einl1": 0, "Einl2": 0, "Auslauf": 0,
        "DruckHub": 1,        # pressure roller sensor switched
        "HubUnten": 1,        # height adjustment at bottom
        "HubOben": 0,         # height adjustment at top
        "Drehzahl": 0,        # 1 = motor turning (set by motor_test_start/stop)
    },
    # --- other simulated device values ---
    "rmNumber": DEFAULT_RM,   # iButton page 259
    "iButtonPresent": 1,      # 0 -> iButton calls answer 888
    "iButtonId": [1, 73, 22, 181, 17, 0, 0, 147],
    "iButtonPages": {},       # other pages, str(page) -> list of byte ints
    "protocol": "usb3",       # diagnostic.getInterface
    "rltp_version": 2,
    "connection": 2,          # last reOpenConnection interface (1 GBIT, 2 USB)
    "release": "2.1.0",       # system.getVersion
    "lvds_state": 63,         # 0x3f = all channels of a 44" scanner
    "spi_mcp2515": 1,         # CAN controller reachable
    "can_eflg": 0,            # CAN error flags (1 = error)
    "trial_days_remaining": 30,
    "license": "",
    "mode": "normal",
    "powersave": 1,
    "initiationFlag": 0,
    "calibrationFlag": 0,
    "dust": 0,                # 1 -> system.dustDetection answers -200
    "heightReference": 0,     # 1 after controlHeightAdjust("record_reference")
    "motorSpeed": 0,          # mm/min while a motor test runs, else 0
    "motorCurrent": 255,
    "motorBlocked": 0,        # 1 = drive jammed: motor_test_start runs, Drehzahl stays 0
    "leds": {l: "off" for l in LEDS},
    "signals": {s: "off" for s in SIGNALS},
    "registers": {},          # str(address) -> value
    "hvSecureCurrent": [],
    "machineParam": [],
    "counters": {"scans": 1520, "meters": 3870},
    "hardwareRev": [],
    "replacedComponents": [],
}
FREE_KEY_DICTS = ("registers", "iButtonPages")


def _check_value(path, old, new):
    """Type of `new` must fit the default's; returns the value to store."""
    if isinstance(old, bool) or isinstance(old, int):
        if isinstance(new, bool):
            new = int(new)
        if not isinstance(new, int) or not I4_MIN <= new <= I4_MAX:
            raise Fault(1, "%s: int (i4) expected, got %r" % (path, new))
        return new
    if isinstance(old, str) and not isinstance(new, str):
        raise Fault(1, "%s: string expected, got %r" % (path, new))
    if isinstance(old, list) and not isinstance(new, list):
        raise Fault(1, "%s: array expected, got %r" % (path, new))
    return new


def deep_merge(target, src, path, free=False):
    if not isinstance(src, dict):
        raise Fault(1, "%s: struct expected, got %r" % (path or "state", src))
    for key, val in src.items():
        where = path + "." + key if path else key
        if key not in target:
            if not free:
                raise Fault(1, "unknown state key %s" % where)
            target[key] = val
        elif isinstance(target[key], dict):
            deep_merge(target[key], val, where, key in FREE_KEY_DICTS)
        else:
            target[key] = _check_value(where, target[key], val)


def _type_ok(code, value):
    if code == "s":
        return isinstance(value, str)
    if code == "i":
        return isinstance(value, int) and not isinstance(value, bool)
    if code == "b":
        return isinstance(value, bool)
    if code == "a":
        return isinstance(value, list)
    return True  # "x": anything


class ScanControllerStandIn:
    def __init__(self, app_dir, verbose=False):
        self.app_dir = os.path.abspath(app_dir)
        self.verbose = verbose
        self.lock = threading.RLock()
        self.state = copy.deepcopy(DEFAULT_STATE)
        self.faults = {}
        self.sessions = set()
        self.session_count = 0
        # wire name -> (allowed parameter signatures after the session id, handler)
        self.methods = {
            "open": (("",), self.open),
            "close": (("",), self.close),
            "reloadConfig": (("",), self.ok),
            "system.getPath": (("s",), self.get_path),
            "system.getVersion": (("",), self.get_version),
            "system.getStatus": (("", "i"), self.get_status),
            "system.disablePowersafe": (("",), self.store("powersave", 0)),
            "system.getLicenses": (("",), self.get_licenses),
            "system.calcBordersAndScale": (("",), self.calc_borders),
            "system.calibration": (("", "b"), self.calibration),
            "system.calibrateScannerICC": (("bs", "bss"), self.calibrate_icc),
            "system.doStitchingAssistent": (("",), self.stitching),
            "system.dustDetection": (("",), self.dust_detection),
            "system.scanControllerUpdate": (("",), self.ok),
            "system.ioControllerUpdate": (("",), self.ok),
            "diagnostic.getInterface": (("",), self.get_interface),
            "diagnostic.reOpenConnection": (("i",), self.reopen_connection),
            "diagnostic.linkTest": (("",), self.link_test),
            "diagnostic.getIButtonData": (("i",), self.get_ibutton_data),
            "diagnostic.setIButtonData": (("xi",), self.set_ibutton_data),
            "diagnostic.getIButtonID": (("",), self.get_ibutton_id),
            "diagnostic.testIButton": (("ii",), self.test_ibutton),
            "diagnostic.setMode": (("ss",), self.set_mode),
            "diagnostic.setInitiationFlag": (("b",), self.store("initiationFlag", int)),
            "diagnostic.goToPosition": (("ii",), self.go_to_position),
            "diagnostic.getRegister": (("s",), self.get_register),
            "diagnostic.setRegister": (("ii",), self.set_register),
            "diagnostic.testMemory": (("ii",), self.ok),
            "diagnostic.setHvSecureCurrent": (("iiiiiii",), self.store("hvSecureCurrent", list)),
            "diagnostic.setLed": (("ss",), self.set_led),
            "diagnostic.controlHeightAdjust": (("s",), self.control_height_adjust),
            "diagnostic.getControllerState": (("",), self.get_controller_state),
            "diagnostic.motorTestSetSignal": (("ss",), self.motor_test_set_signal),
            "diagnostic.checkSpeedOk": (("",), self.check_speed_ok),
            "diagnostic.motor_test_start": (("i",), self.motor_test_start),
            "diagnostic.motor_test_stop": (("",), self.motor_test_stop),
            "diagnostic.motor_test_setMotorOperatingMode": (("iiiiiiib",), self.motor_operating_mode),
            "diagnostic.testCis": (("",), self.ok),
            "diagnostic.testCisResolution": (("",), self.test_cis_resolution),
            "diagnostic.testCisAngles": (("",), self.test_cis_angles),
            "diagnostic.checkCisColorHomogenity": (("", "a"), self.check_color_homogeneity),
            "diagnostic.setMachineParam": (("ii",), self.store("machineParam", list)),
            "diagnostic.resetCounter": (("",), self.reset_counter),
            "diagnostic.resetHardwareRev": (("",), self.store("hardwareRev", [])),
            "diagnostic.setHardwareRevFromBt": (("s",), self.set_hardware_rev),
            "diagnostic.replaceHardwareComponent": (("ss",), self.replace_component),
            "diagnostic.resetLicense": (("",), self.store("license", "")),
            "diagnostic.setLicense": (("x",), self.set_license),
            "diagnostic.setCalibrationFlag": (("",), self.store("calibrationFlag", 1)),
        }

    # ------------------------------------------------------------ plumbing
    def log(self, text):
        if self.verbose:
            print(text, file=sys.stderr, flush=True)

    def call(self, name, params):
        """Entry point for every wire method of the program."""
        sigs, handler = self.methods[name]
        with self.lock:
            if name != "open":
                if not params or not isinstance(params[0], str) \
                        or params[0] not in self.sessions:
                    return fault(FC_SESSION, "%s: missing or unknown session id" % name)
                params = params[1:]
            if not any(len(sig) == len(params) and all(_type_ok(c, p) for c, p in zip(sig, params))
                       for sig in sigs):
                return fault(FC_PARAMS, "%s: bad parameters %r (expected %s)"
                             % (name, list(params), " or ".join("(%s)" % s for s in sigs)))
            if name in self.faults:
                return dict(self.faults[name])
            return handler(*params)

    # ------------------------------------------------------------ own calls
    def set_state(self, changes):
        with self.lock:
            new = copy.deepcopy(self.state)
            deep_merge(new, changes, "")
            self.state = new
            return {"faultCode": 0, "state": copy.deepcopy(self.state)}

    def set_fault(self, method_name, fault_code, fault_string=""):
        if method_name not in self.methods:
            raise Fault(1, "unknown method name %r" % (method_name,))
        if not isinstance(fault_code, int) or isinstance(fault_code, bool) \
                or not I4_MIN <= fault_code <= I4_MAX:
            raise Fault(1, "faultCode must be an int (i4)")
        if not isinstance(fault_string, str):
            raise Fault(1, "faultString must be a string")
        with self.lock:
            if fault_code == 0:
                self.faults.pop(method_name, None)
            else:
                self.faults[method_name] = {"faultCode": fault_code,
                                            "faultString": fault_string}
            return {"faultCode": 0, "faults": copy.deepcopy(self.faults)}

    # ------------------------------------------------------------ session / system
    def ok(self, *_):
        return {"faultCode": 0}

    def store(self, key, value):
        """Handler storing state[key]: a constant, or value(first param) / list(params)."""
        def handler(*params):
            self.state[key] = value(params if value is list else params[0]) \
                if callable(value) else copy.deepcopy(value)
            return {"faultCode": 0}
        return handler

    def open(self):
        self.session_count += 1
        sid = "SID-%d-%d" % (os.getpid(), self.session_count)
        self.sessions.add(sid)
        return sid  # plain string, as the program expects

    def close(self):
        return {"faultCode": 0}  # session stays valid (calls are never sent after it)

    def get_path(self, name):
        if name != "APP_DIR":
            return fault(1, "unknown path name %r" % name)
        return {"faultCode": 0, "data": self.app_dir}

    def get_version(self):
        return {"faultCode": 0, "release": self.state["release"]}  # no "data" key

    def get_status(self, which=0):
        answer = {"faultCode": 0}
        for key in STATUS_KEYS:
            answer[key] = copy.deepcopy(self.state[key])
        return answer

    def get_licenses(self):
        return {"faultCode": 0, "trial_days_remaining": self.state["trial_days_remaining"],
                "license": self.state["license"]}

    def need_chart(self):
        if self.state["paperReady"] != 1:
            return fault(1, "no chart inserted")
        return None

    def calc_borders(self):
        return self.need_chart() or {"faultCode": 0, "data":
                                     "scaleX: 1.0004 scaleY: 0.9997 borderLeft: 12 borderRight: 11"}

    def calibration(self, with_chart=True):
        if with_chart and self.need_chart():
            return self.need_chart()
        return {"faultCode": 0, "data": "white balance ok, gain R 1.02 G 1.00 B 0.98"}

    def calibrate_icc(self, create, profile, *_):
        return self.need_chart() or {"faultCode": 0, "data": "avg 1.21 max 3.47"}

    def stitching(self):
        return self.need_chart() or {"faultCode": 0, "data": "stitching offsets: 0 1 -1 0 2"}

    def dust_detection(self):
        if self.state["dust"]:
            return fault(-200, "dust detected on glass plate above CIS 2")
        return {"faultCode": 0}

    # ------------------------------------------------------------ interface / iButton
    def get_interface(self):
        return {"faultCode": 0, "protocol": self.state["protocol"],
                "rltp_version": self.state["rltp_version"]}

    def reopen_connection(self, interface):
        if interface == -1:
            return {"faultCode": 0}  # only checks the connection
        if interface not in (1, 2):
            return fault(1, "unknown interface %d" % interface)
        self.state["connection"] = interface
        return {"faultCode": 0}

    def link_test(self):
        rate = 320 if self.state["protocol"] == "usb3" else 35
        return {"faultCode": 0, "data": "link ok (%s), %d MB/s" % (self.state["protocol"], rate)}

    def ibutton_missing(self):
        if not self.state["iButtonPresent"]:
            return fault(888, "no iButton found")
        return None

    def get_ibutton_data(self, page):
        if self.ibutton_missing():
            return self.ibutton_missing()
        if page == 259:
            data = [min(ord(c), 255) for c in self.state["rmNumber"]]
        else:
            data = list(self.state["iButtonPages"].get(str(page), []))
        return {"faultCode": 0, "data": (data + [0] * 32)[:max(32, len(data))]}

    def set_ibutton_data(self, data, page):
        if self.ibutton_missing():
            return self.ibutton_missing()
        if page == 259 and isinstance(data, str):
            self.state["rmNumber"] = data
        elif isinstance(data, str):
            self.state["iButtonPages"][str(page)] = [min(ord(c), 255) for c in data]
        elif isinstance(data, list) and all(isinstance(v, int) for v in data):
            if page == 259:
                self.state["rmNumber"] = "".join(chr(v) for v in data).rstrip("\0")
            else:
                self.state["iButtonPages"][str(page)] = list(data)
        else:
            return fault(FC_PARAMS, "setIButtonData: string or array of ints expected")
        return {"faultCode": 0}

    def get_ibutton_id(self):
        return self.ibutton_missing() or {"faultCode": 0, "id": list(self.state["iButtonId"])}

    def test_ibutton(self, address, length):
        return self.ibutton_missing() or {"faultCode": 0}

    # ------------------------------------------------------------ modes, flags, registers
    def set_mode(self, mode, value):
        if mode not in MODES or value not in ("on", "off"):
            return fault(1, "invalid mode %r/%r" % (mode, value))
        self.state["mode"] = mode if value == "on" else "normal"
        return {"faultCode": 0}

    def go_to_position(self, speed, position):
        if self.need_chart():
            return self.need_chart()
        if position < 0:
            return fault(1, "invalid position %d" % position)
        self.state["documentPosition"] = position
        return {"faultCode": 0}

    def get_register(self, name):
        if name != "lvds_state":
            return fault(1, "unknown register %r" % name)
        return {"faultCode": 0, "data": self.state["lvds_state"]}

    def set_register(self, address, value):
        self.state["registers"][str(address)] = value
        if address == 4:  # scan enable
            self.state["scanRun"] = 1 if value & 0x40 else 0
        return {"faultCode": 0}

    def set_led(self, led, value):
        if led not in LEDS or value not in ("on", "off"):
            return fault(1, "invalid LED %r/%r" % (led, value))
        self.state["leds"][led] = value
        return {"faultCode": 0}

    def get_controller_state(self):
        return {"faultCode": 0, "spi_mcp2515": self.state["spi_mcp2515"],
                "can_state": {"can_eflg": self.state["can_eflg"]}}

    # ------------------------------------------------------------ mechanics
    def control_height_adjust(self, command):
        sensors = self.state["sensors"]
        if command == "record_reference":
            self.state["heightReference"] = 1
        elif command == "start":
            # drive to the other end position; from an undefined position go down
            at_bottom = sensors["HubUnten"] == 1 and sensors["HubOben"] == 0
            sensors["HubUnten"], sensors["HubOben"] = (0, 1) if at_bottom else (1, 0)
        elif command != "stop":
            return fault(1, "unknown height adjustment command %r" % command)
        return {"faultCode": 0}

    def motor_test_set_signal(self, signal, value):
        if signal not in SIGNALS or value not in ("on", "off"):
            return fault(1, "invalid signal %r/%r" % (signal, value))
        self.state["signals"][signal] = value
        return {"faultCode": 0}

    def check_speed_ok(self):
        return {"faultCode": 0, "data": 1 if self.state["signals"]["speed_ok"] == "on" else 0}

    def motor_test_start(self, speed):
        if speed <= 0:
            return fault(1, "invalid speed %d" % speed)
        self.state["motorSpeed"] = speed
        self.state["sensors"]["Drehzahl"] = 0 if self.state["motorBlocked"] else 1
        return {"faultCode": 0}

    def motor_test_stop(self):
        self.state["motorSpeed"] = 0
        self.state["sensors"]["Drehzahl"] = 0
        return {"faultCode": 0}

    def motor_operating_mode(self, *values):
        self.state["motorCurrent"] = values[6]
        return {"faultCode": 0}

    # ------------------------------------------------------------ CIS checks
    def test_cis_resolution(self):
        return self.need_chart() or {"faultCode": 0, "data": "resolution ok: 600 dpi, MTF 0.41"}

    def test_cis_angles(self):
        return self.need_chart() or {"faultCode": 0, "data": "angles ok: max deviation 0.08 deg"}

    def check_color_homogeneity(self, group=None):
        if self.need_chart():
            return self.need_chart()
        names = [n for n in (group or []) if isinstance(n, str) and n] \
            or ["CIS%d" % i for i in range(1, 6)]
        colors = {}
        for c, (r, g, b) in (("white", (236, 238, 235)), ("gray", (128, 127, 129)),
                             ("black", (19, 18, 20))):
            rgb = {n: {"red": r + i % 3 - 1, "green": g - i % 2, "blue": b + i % 2}
                   for i, n in enumerate(names)}
            colors[c] = {"rgbValues": rgb,
                         "ErrorEvaluation": {"AverageError": 0.82, "MaxError": 1.9}}
        return {"faultCode": 0, "colors": colors}

    # ------------------------------------------------------------ service records
    def reset_counter(self):
        self.state["counters"] = {k: 0 for k in self.state["counters"]}
        return {"faultCode": 0}

    def set_hardware_rev(self, barcode):
        self.state["hardwareRev"].append(barcode)
        return {"faultCode": 0}

    def replace_component(self, old, new):
        self.state["replacedComponents"].append("%s->%s" % (old, new))
        return {"faultCode": 0}

    def set_license(self, licence):
        self.state["license"] = licence if isinstance(licence, str) else repr(licence)
        return {"faultCode": 0}


def fault(code, text):
    return {"faultCode": code, "faultString": text}


class RequestHandler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/", "/RPC2")


class ThreadedServer(socketserver.ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True
    allow_reuse_address = True


def make_server(port, app_dir, verbose=False):
    sim = ScanControllerStandIn(app_dir, verbose)
    server = ThreadedServer(("127.0.0.1", port), requestHandler=RequestHandler,
                            allow_none=False, logRequests=False)

    def wire(name):
        def method(*params):
            result = sim.call(name, params)
            sim.log("%s%r -> %r" % (name, params, result))
            return result
        return method

    for name in sim.methods:
        server.register_function(wire(name), name)
    server.register_function(sim.set_state, "stub.setState")
    server.register_function(sim.set_fault, "stub.setFault")

    def bad_method(method, params):
        sim.log("unknown method %s%r" % (method, params))
        raise Fault(1, 'Bad method "%s"' % method)

    class Fallback:  # only consulted for names not registered above
        def _dispatch(self, method, params):
            return bad_method(method, params)
    server.register_instance(Fallback())
    return server, sim


def main(argv=None):
    parser = argparse.ArgumentParser(description="Stand-in for the scanner's scan controller "
                                                 "(simulated device state only).")
    parser.add_argument("--port", type=int, default=8888)
    parser.add_argument("--app-dir", default=os.getcwd(),
                        help="answered by system.getPath('APP_DIR') (default: cwd)")
    parser.add_argument("--verbose", action="store_true", help="print every call")
    args = parser.parse_args(argv)
    server, sim = make_server(args.port, args.app_dir, args.verbose)
    print("scan controller stand-in on http://127.0.0.1:%d/ (APP_DIR %s)"
          % (args.port, sim.app_dir), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
