#!/usr/bin/python3
"""Stand-in for the service's web API (sign-in, GpuhubSync, job and speed-test servers) and its
status socket, on 127.0.0.1:5500. Sign-in is a plain stand-in; everything else works on the
state kept under the run folder (stubs/run by default, or $STUB_ROOT): the SFTP stub's user
folders, history writes as JSON lines, and the update folder copied from stubs/data/update.
"""
import base64
import datetime
import hashlib
import hmac
import json
import os
import re
import secrets
import shutil
import sys
import threading
import time
from socketserver import ThreadingMixIn
from wsgiref.simple_server import WSGIRequestHandler, WSGIServer, make_server

import socketio

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
ROOT = os.path.abspath(os.environ.get("STUB_ROOT", os.path.join(HERE, "run")))
PORT = int(os.environ.get("STUB_API_PORT", "5500"))
BASE = "http://localhost:%d" % PORT
TOKEN_TTL = int(os.environ.get("STUB_TOKEN_TTL", "3600"))
CONFIG_JAVA = os.path.join(HERE, "..", "src", "main", "java", "com", "cyritra", "gpuuploadervn", "config.java")
# The JWT secret is the key text of config.KEY_DECODE as it stands.
JWT_SECRET = re.search(r'KEY_DECODE = "([^"]+)"', open(CONFIG_JAVA).read()).group(1).encode()
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"

lock = threading.Lock()
users = json.load(open(os.path.join(DATA, "users.json")))
settings = json.load(open(os.path.join(DATA, "settings.json")))
tokens = {}
machines = json.load(open(os.path.join(DATA, "machines.json")))
STATUS_EVENT = "irender.rental.update"
# Test controls (POST /stub/control): a clock offset in seconds for the sign-in check, paths
# whose next answer is not JSON, paths whose next connection is closed with no answer, and
# setting values.
control = {"clockOffset": 0, "garble": [], "drop": []}
STEP = float(os.environ.get("STUB_JOB_STEP", "0.4"))
zone_jobs = []
c_jobs = []
HOMEDIR = "\\\\homedirsvr\\5.homedir$\\"


def load(name, default):
    path = os.path.join(DATA, name)
    return json.load(open(path)) if os.path.exists(path) else default


def sftp_root(user_id):
    return os.path.join(ROOT, "sftp", user_id)


def folder_size(path):
    total = 0
    for folder, _, files in os.walk(path):
        for name in files:
            total += os.path.getsize(os.path.join(folder, name))
    return total


def user_by_name(name):
    return next((u for u in users if u["username"].lower() == str(name).lower()), None)


def answer(result=0, data=None, error_code=0, message="", status=200):
    return status, {"result": result, "errorCode": error_code, "message": message, "data": data}


def data_text(obj):
    """The services send their payload as a JSON text inside the JSON answer."""
    return json.dumps(obj)


def new_token(user):
    token = secrets.token_hex(16)
    tokens[token] = (user["username"], time.time() + TOKEN_TTL)
    return token


def authorized(environ):
    header = environ.get("HTTP_AUTHORIZATION", "")
    token = header[7:] if header.startswith("Bearer ") else ""
    with lock:
        entry = tokens.get(token)
    if not entry or entry[1] < time.time():
        return None
    return user_by_name(entry[0])


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def jwt_valid(token):
    try:
        header, payload, signature = token.split(".")
        expected = hmac.new(JWT_SECRET, (header + "." + payload).encode(), hashlib.sha256).digest()
        if not hmac.compare_digest(expected, b64url_decode(signature)):
            return False
        claims = json.loads(b64url_decode(payload))
        return claims.get("exp", 0) >= time.time() - 5
    except Exception:
        return False


def log_write(name, body):
    with lock, open(os.path.join(ROOT, name + ".jsonl"), "a") as f:
        f.write(json.dumps(body) + "\n")


# ---- sign-in --------------------------------------------------------------------------------
def authenticate(body, environ):
    try:
        sent = datetime.datetime.strptime(body.get("TokenValidate", ""), TIME_FORMAT)
    except ValueError:
        sent = None
    now = datetime.datetime.utcnow() + datetime.timedelta(seconds=control["clockOffset"])
    if sent is None or abs((now - sent).total_seconds()) > 300:
        return answer(1, None, 10197, "Token validate is out of time")
    user = user_by_name(body.get("username"))
    if user is None:
        return answer(1, None, -10102, "User does not exist")
    if user["password"] != body.get("password"):
        return answer(1, None, 10106, "Wrong password")
    if user["locked"]:
        return answer(1, None, 10107, "User has been locked")
    if not user["active"]:
        return answer(1, None, 10105, "User is not activated")
    with lock:
        token = new_token(user)
    return answer(0, {"userId": user["userId"], "username": user["username"], "accessToken": token}, 10100)


def get_new_token(body, environ):
    user = user_by_name(body.get("username"))
    if not jwt_valid(body.get("TokenValidate", "")):
        return answer(1, None, 10197, "Invalid token validate")
    if user is None or user["password"] != body.get("password"):
        return answer(1, None, 10106, "Wrong username or password")
    with lock:
        token = new_token(user)
    return answer(0, {"accessToken": token}, 10100)


def register(body, environ):
    name = body.get("userName", "")
    if user_by_name(name) is not None:
        return answer(1, None, 1, "Username already exists")
    if body.get("password") != body.get("confirmPassword"):
        return answer(1, None, 1, "Confirm password does not match")
    user_id = "u%d" % (2000 + len(users))
    with lock:
        users.append({"username": name, "password": body.get("password"), "userId": user_id, "active": False,
                      "locked": False, "balance": 0.0, "extraBalance": 0.0, "maxStorageZ": 21474836480,
                      "maxStorageY": 21474836480, "typeUser": "normal"})
    make_user_folders()
    return answer(0, None)


def get_time(body, environ):
    return answer(0, datetime.datetime.utcnow().strftime(TIME_FORMAT))


# ---- GpuhubSync ------------------------------------------------------------------------------
def get_setting(body, environ):
    key = body.get("Key", "")
    if key not in settings:
        return answer(1, data_text({}), 1, "Setting not found")
    return answer(0, data_text({"key": key, "value": str(settings[key]).replace("{base}", BASE)}))


def wallet(user, body):
    return answer(0, data_text({"balance": user["balance"], "extraBalance": user["extraBalance"]}))


def storage(user, body):
    root = sftp_root(user["userId"])
    return answer(0, data_text({"maxStorageZ": user["maxStorageZ"],
                                "usedStorageZ": folder_size(os.path.join(root, "repository")),
                                "maxStorageY": user["maxStorageY"],
                                "usedStorageY": folder_size(os.path.join(root, "repository_output")),
                                "typeUser": user["typeUser"]}))


def softwares_x_drive(user, body):
    base = os.path.join(DATA, "x-drive")
    folder = os.path.normpath(os.path.join(base, body.get("Path", "").strip("/")))
    if not folder.startswith(base) or not os.path.isdir(folder):
        return answer(0, data_text({"itemsArr": []}))
    items = []
    for name in sorted(os.listdir(folder)):
        path = os.path.join(folder, name)
        modified = datetime.datetime.utcfromtimestamp(os.path.getmtime(path)).strftime("%Y-%m-%dT%H:%M:%S")
        items.append({"name": name, "isFolder": os.path.isdir(path),
                      "size": 0 if os.path.isdir(path) else os.path.getsize(path),
                      "path": "X:/" + os.path.relpath(path, base).replace(os.sep, "/"), "lastModified": modified})
    return answer(0, data_text({"itemsArr": items}))


def service_packs(user, body):
    return answer(0, load("service_packs.json", []))


def machine_status():
    """Per service pack: how many machines it has and how many are not rented."""
    status = []
    for pack in load("service_packs.json", []):
        own = [m for m in machines if m["pack"] == pack["id"]]
        if not own:
            continue
        available = len([m for m in own if not m["rentedBy"]])
        status.append({"serviceType": 1, "packageType": pack["id"], "total": len(own), "available": available,
                       "statusType": "available" if available else "full"})
    return status


def set_machine(body, environ):
    """Test control: changes a machine (rentedBy, status, haveCommand) and sends the new status."""
    with lock:
        for machine in machines:
            if machine["id"] == body.get("id"):
                machine.update({k: v for k, v in body.items() if k != "id"})
    sio.emit(STATUS_EVENT, machine_status())
    return answer(0, None)


# ---- the servers that drive the zones and the machines (a plain stand-in) --------------------
def now_text():
    return datetime.datetime.utcnow().strftime(TIME_FORMAT)


def repository(user):
    return os.path.join(sftp_root(user["userId"]), "repository")


def inside(base, relative):
    path = os.path.normpath(os.path.join(base, relative.replace("\\", "/").strip("/")))
    return path if path == base or path.startswith(base + os.sep) else None


def copy_tree(source, target, job, count_key, total_key):
    """Copies a file or a folder, counting the files into job, one step per file."""
    files = [source] if os.path.isfile(source) else \
        [os.path.join(folder, name) for folder, _, names in os.walk(source) for name in names]
    job[total_key] = len(files)
    for path in files:
        if job.get("action") == 3:
            return False
        time.sleep(STEP)
        dest = target if os.path.isfile(source) else os.path.join(target, os.path.relpath(path, source))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copyfile(path, dest)
        job[count_key] += 1
    if os.path.isdir(source):
        for folder, _, _ in os.walk(source):
            os.makedirs(os.path.join(target, os.path.relpath(folder, source)), exist_ok=True)
    return True


def run_zone_job(user, job):
    source = inside(repository(user), job["source"])
    target = inside(os.path.join(ROOT, "zones", "zone%d" % job["desZone"], user["userId"], "repository"), job["destination"])
    time.sleep(STEP)
    if not source or not target or not os.path.exists(source):
        job["status"] = 5
        return
    job["status"] = 3
    copy_tree(source, target, job, "syncedFiles", "totalFiles")
    job["status"] = 4


def zone_insert(user, body):
    job = {"id": len(zone_jobs) + 1, "userId": user["userId"], "srcZone": int(body.get("SrcZone", 0)),
           "desZone": int(body.get("DesZone", 0)), "status": 1, "syncedFiles": 0, "totalFiles": 0,
           "srcIsFolder": bool(body.get("SrcIsFolder")), "source": body.get("Source", ""),
           "destination": body.get("Destination", "")}
    with lock:
        zone_jobs.append(job)
    threading.Thread(target=run_zone_job, args=(user, job), daemon=True).start()
    return answer(0, None)


def zone_get(user, body):
    return answer(0, [j for j in zone_jobs if j["userId"] == user["userId"] and not j.get("deleted")])


def zone_delete(user, body):
    for job in zone_jobs:
        if job["userId"] == user["userId"] and job["id"] == body.get("Id"):
            job["deleted"] = True
    return answer(0, None)


def zone_delete_done(user, body):
    for job in zone_jobs:
        if job["userId"] == user["userId"] and job["status"] in (4, 5):
            job["deleted"] = True
    return answer(0, None)


def machine_folder(machine):
    return os.path.join(ROOT, "machines", str(machine["id"]))


def packs_by_id():
    return {p["id"]: p["name"] for p in load("service_packs.json", [])}


def list_image(user, body):
    names = packs_by_id()
    return answer(0, [{"id": m["id"], "name": m["name"], "pack": names.get(m["pack"], m["pack"]), "status": m["status"],
                       "haveCommand": m["haveCommand"], "totalSize": m["totalSize"],
                       "remainSize": m["totalSize"] - folder_size(machine_folder(m))}
                      for m in machines if m["rentedBy"] == user["userId"]])


def run_c_job(user, job):
    machine = next((m for m in machines if m["id"] == job["machineId"]), None)
    items = json.loads(job["jobData"])
    job["stage"], job["status"] = 1, 1
    for stage in (2, 3):
        time.sleep(STEP)
        if job["action"] == 3:
            return
        job["stage"] = stage
    sources = []
    for item in items:
        relative = item["SourceFile"].replace(HOMEDIR + user["username"] + "\\", "")
        sources.append((inside(repository(user), relative), item["DestFile"]))
    if machine is None or any(not src or not os.path.exists(src) for src, _ in sources):
        job["status"] = 3
        return
    size = sum(os.path.getsize(src) if os.path.isfile(src) else folder_size(src) for src, _ in sources)
    if size > machine["totalSize"] - folder_size(machine_folder(machine)):
        job["status"] = 4
        return
    job["stage"] = 4
    job["copied"] = 0
    for src, dest in sources:
        target = inside(os.path.join(machine_folder(machine), "Desktop"), dest)
        if not copy_tree(src, target, job, "copied", "toCopy"):
            return
    job["stage"] = 5
    time.sleep(STEP)
    job["stage"], job["status"] = 6, 2


def c_insert(user, body):
    machine_id = int(body.get("MachineId", 0))
    if not any(m["id"] == machine_id and m["rentedBy"] == user["userId"] for m in machines):
        return answer(1, None, 1, "Machine not found", 400)
    job = {"id": len(c_jobs) + 1, "userId": user["userId"], "machineId": machine_id, "stage": 0, "action": 0,
           "status": 0, "jobData": body.get("JobData", "[]"), "createdAt": now_text()}
    with lock:
        c_jobs.append(job)
    threading.Thread(target=run_c_job, args=(user, job), daemon=True).start()
    return answer(0, None)


def c_get(user, body):
    return answer(0, [{k: v for k, v in j.items() if k != "userId"} for j in c_jobs
                      if j["userId"] == user["userId"] and not j.get("deleted")])


def c_change(change):
    def handler(user, body):
        for job in c_jobs:
            if job["userId"] == user["userId"] and (job["id"] == body.get("Id") if "Id" in body else job["status"] in (2, 3, 4, 5) or job["action"] == 3):
                change(job)
        return answer(0, None)
    return handler


def kept_write(name):
    def handler(user, body):
        body = dict(body)
        body["_user"] = user["username"]
        log_write(name, body)
        return answer(0, None)
    return handler


ROUTES = {
    "/api/auth/authenticate-token": authenticate,
    "/api/auth/register": register,
    "/api/auth/get-new-token": get_new_token,
    "/api/auth/get-time": get_time,
    "/api/GpuhubSync/get-setting-gpuhub-sync": get_setting,
    "/stub/machine": set_machine,
}

AUTH_ROUTES = {
    "/api/GpuhubSync/get-wallet-info-with-token": wallet,
    "/api/GpuhubSync/get-storage-z-info-with-token": storage,
    "/api/GpuhubSync/get-softwares-x-drive": softwares_x_drive,
    "/api/GpuhubSync/get-service-pack": service_packs,
    "/api/GpuhubSync/update-gpuhubsync-history": kept_write("history"),
    "/api/GpuhubSync/update-status-gpuhubsync-history": kept_write("history-status"),
    "/api/GpuhubSync/update-size-gpuhubsync-history": kept_write("history-size"),
    "/api/GpuhubSync/update-version-app": kept_write("version"),
    "/api/GpuhubSync/update-rental-profile": kept_write("rental-profile"),
    "/api/GpuhubSync/update-storage-z": kept_write("storage-z"),
    "/api/GpuhubSync/get-list-image": list_image,
    "/api/JobSyncZones/get-job-by-token": zone_get,
    "/api/JobSyncZones/insert-job": zone_insert,
    "/api/JobSyncZones/delete-job": zone_delete,
    "/api/JobSyncZones/delete-all-job-done": zone_delete_done,
    "/api/JobSyncToC/insert-job": c_insert,
    "/api/JobSyncToC/get-job-by-token": c_get,
    "/api/JobSyncToC/delete-job": c_change(lambda job: job.update(deleted=True)),
    "/api/JobSyncToC/cancel-job": c_change(lambda job: job.update(action=3)),
    "/api/JobSyncToC/delete-all-job-done": c_change(lambda job: job.update(deleted=True)),
}


def http_app(environ, start_response):
    path = environ.get("PATH_INFO", "/")
    length = int(environ.get("CONTENT_LENGTH") or 0)
    raw = environ["wsgi.input"].read(length) if length else b""
    try:
        body = json.loads(raw) if raw.strip().startswith(b"{") else {}
    except ValueError:
        body = {}
    if path == "/stub/control":
        settings.update(body.pop("settings", {}))
        control.update(body)
        return reply(start_response, *answer(0, control))
    if path in control["garble"]:
        control["garble"].remove(path)
        start_response("200 OK", [("Content-Type", "text/html")])
        return [b"<html>Service unavailable</html>"]
    if path in control["drop"]:
        control["drop"].remove(path)
        raise ConnectionAbortedError(path)
    if path.startswith("/update/"):
        return serve_file(os.path.join(ROOT, "update"), path[len("/update/"):], start_response)
    if path == "/upload/upload-data":
        return reply(start_response, *answer(0, {"received": len(raw)}))
    if path.startswith("/upload/download-data/"):
        start_response("200 OK", [("Content-Type", "application/octet-stream")])
        return [b"\0" * (4 * 1024 * 1024)]
    if path in ROUTES:
        return reply(start_response, *ROUTES[path](body, environ))
    if path in AUTH_ROUTES:
        user = authorized(environ)
        if user is None:
            return reply(start_response, *answer(1, None, 401, "Unauthorized", 401))
        return reply(start_response, *AUTH_ROUTES[path](user, body))
    if path == "/":
        return reply(start_response, *answer(0, "ok"))
    return reply(start_response, *answer(1, None, 404, "Not found", 404))


def serve_file(base, name, start_response):
    path = os.path.normpath(os.path.join(base, name))
    if not path.startswith(base) or not os.path.isfile(path):
        start_response("404 Not Found", [("Content-Type", "text/plain")])
        return [b"not found"]
    start_response("200 OK", [("Content-Type", "application/octet-stream")])
    return [open(path, "rb").read()]


def reply(start_response, status, obj):
    text = json.dumps(obj).encode()
    start_response("%d %s" % (status, "OK" if status == 200 else "Error"),
                   [("Content-Type", "application/json"), ("Content-Length", str(len(text)))])
    return [text]


sio = socketio.Server(async_mode="threading", cors_allowed_origins="*")
app = socketio.WSGIApp(sio, http_app)


@sio.event
def connect(sid, environ, auth=None):
    # Sent once the connection is complete, which is after this handler returns.
    def send():
        sio.sleep(0.3)
        sio.emit(STATUS_EVENT, machine_status(), to=sid)
    sio.start_background_task(send)


def make_user_folders():
    for user in users:
        for drive in ("repository", "repository_output"):
            os.makedirs(os.path.join(sftp_root(user["userId"]), drive), exist_ok=True)


class ThreadingServer(ThreadingMixIn, WSGIServer):
    daemon_threads = True


class QuietHandler(WSGIRequestHandler):
    def log_message(self, format, *args):
        pass


def main():
    os.makedirs(ROOT, exist_ok=True)
    make_user_folders()
    shutil.rmtree(os.path.join(ROOT, "update"), ignore_errors=True)
    shutil.copytree(os.path.join(DATA, "update"), os.path.join(ROOT, "update"))
    server = make_server("127.0.0.1", PORT, app, ThreadingServer, QuietHandler)
    print("api stub on %s, state in %s" % (BASE, ROOT), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
