#!/usr/bin/env python3
# Stand-in for the app's server, for local runs and tests: the REST API under /api/ (the paths of
# com.galvator.app.network.RequestInterface), the file host the API points at (/s3/...: image and
# audio zips built from the data at request time, mp3 cues, images) and the two Instagram calls
# the app makes (/oauth/authorize/, /v1/users/self). State lives in memory, seeded from a JSON file.
# No mail is sent: every PIN is printed as "PIN <email> <pin>" on stdout. Standard library only.
# Usage: python3 server.py [--port N] [--data FILE]   (port 0 = any free port; prints "listening on <port>")
import argparse, hashlib, hmac, io, json, re, secrets, threading, zipfile
from datetime import date, datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, unquote, urlsplit

DATA = Path(__file__).resolve().parent / 'data'
PAGE_SIZE = 10
DAYS = ('monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday', 'sunday')
SAFE = r'[\w.-]+'


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def out(line):
    print(line, flush=True)


def now_iso(t=None):
    t = t or datetime.now(timezone.utc)
    return t.strftime('%Y-%m-%dT%H:%M:%S.') + '%03dZ' % (t.microsecond // 1000)


class State:
    def __init__(self, seed):
        self.app_version = seed['appVersion']
        self.app_id = seed['mobileApplicationId']
        self.users = {u['id']: u for u in seed['users']}
        self.stages = seed['workoutStages']
        self.workouts = {w['id']: w for w in seed['workouts']}
        self.sounds = seed['soundLibrary']
        self.texts = {t['id']: t for t in seed['textLibraries']}
        self.reasons = seed['cancelReasons']
        for u in self.users.values():
            u.setdefault('active', True)
            u.setdefault('userWorkoutStage', [])
            u.setdefault('history', [])
        self.tokens, self.pins, self.reset_ok = {}, {}, set()
        self.social, self.pending_social, self.cancellations = {}, {}, []

    def by_email(self, email):
        return next((u for u in self.users.values() if u['email'].lower() == email), None)

    def add_user(self, email, first_name, password=None, **extra):
        if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email):
            raise ApiError(422, 'Email id is invalid')
        u = dict(id=secrets.token_hex(12), email=email, password=password, first_name=first_name, user_type='USER',
                 user_role={'name': 'USER'}, active=False, subscribed=False, userWorkoutStage=[], history=[], **extra)
        self.users[u['id']] = u
        return u

    def new_pin(self, u):
        pin = 1000 + secrets.randbelow(9000)  # 4 digits, no leading zero: the app sends it as an Int
        self.pins[u['email'].lower()] = (pin, 0)
        out(f"PIN {u['email']} {pin}")

    def login(self, u, **extra):
        tok = secrets.token_urlsafe(32)
        self.tokens[tok] = u['id']
        return dict(accessToken={'id': tok, 'ttl': 1209600, 'created': now_iso(), 'userId': u['id']},
                    user=self.user_json(u), **extra)

    def user_json(self, u):
        keys = ('id', 'email', 'first_name', 'user_type', 'user_role', 'userWorkoutStage',
                'subscription_end_date', 'subscription_type')
        return dict({k: u.get(k) for k in keys}, userMobileApplications=[{'mobile_application_id': self.app_id}])

    def master(self):
        t = next((t for t in self.texts.values() if t['file_name'] == 'master-exercises.json'), None)
        return t['content'] if t else {}

    def stage(self, stage_id):
        if not any(s['id'] == stage_id for s in self.stages):
            raise ApiError(422, 'Invalid workout stage')
        return stage_id


def subscribed(u):
    end = u.get('subscription_end_date')
    return bool(u.get('subscribed')) and (not end or end[:10] >= date.today().isoformat())


def is_admin(u):
    return (u.get('user_type') or '').upper() in ('ADMIN', 'SUPER_ADMIN')


def need(body, key, message):
    v = body.get(key)
    if v is None or (isinstance(v, str) and not v.strip()):
        raise ApiError(422, message)
    return v.strip() if isinstance(v, str) else v


def due_date(value):
    try:
        return date.fromisoformat(value[:10]).isoformat() + 'T00:00:00.000Z'
    except (TypeError, ValueError):
        raise ApiError(422, 'Invalid date, expected yyyy-MM-dd')


ROUTES = []


def route(method, pattern, auth=None):
    def deco(fn):
        ROUTES.append((method, re.compile(pattern + '/?$', re.I), fn, auth))
        return fn
    return deco


# ---------------------------------------------------------------- account
@route('GET', '/api/AppVersions/findOne')
def app_version(s, r, u):
    return s.app_version


@route('POST', '/api/Users/create')
def sign_up(s, r, u):
    b = r.body
    name = need(b, 'first_name', 'First name is mandatory')
    email = need(b, 'email', 'Email id is mandatory').lower()
    password = need(b, 'password', 'Password is mandatory')
    if s.by_email(email):
        raise ApiError(422, 'Email already exists')
    u = s.add_user(email, name, password, email_opt_in=bool(b.get('email_opt_in')))
    s.new_pin(u)
    return {'status': True, 'message': 'A PIN has been sent to your e-mail', 'user': s.user_json(u)}


@route('POST', '/api/Users/login')
def login(s, r, u):
    email = need(r.body, 'email', 'Email id is mandatory').lower()
    password = need(r.body, 'password', 'Password is mandatory')
    u = s.by_email(email)
    if not u or not u.get('password') or not hmac.compare_digest(u['password'], password):
        raise ApiError(401, 'Invalid email or password')
    if not u['active']:
        raise ApiError(401, 'User is inactive')
    s.reset_ok.discard(email)
    return s.login(u)


@route('POST', '/api/Users/verify')
def verify(s, r, u):
    email = need(r.body, 'email', 'Email id is mandatory').lower()
    u = s.by_email(email)
    if not u:
        raise ApiError(404, 'No account is registered with this e-mail')
    if r.body.get('pin') is None:
        s.new_pin(u)
        return {'status': True, 'message': 'A PIN has been sent to your e-mail'}
    pin = s.pins.pop(email, None)
    if not pin or str(r.body['pin']) != str(pin[0]):
        if pin and pin[1] < 4:  # a PIN allows 5 tries
            s.pins[email] = (pin[0], pin[1] + 1)
        return {'status': False, 'message': 'Invalid PIN' if pin else 'Please request a new PIN'}
    u['active'] = True
    s.reset_ok.add(email)
    if email in s.pending_social:
        s.social[s.pending_social.pop(email)] = u['id']
    return s.login(u, status=True, message='E-mail verified')


@route('POST', '/api/Users/resetPassword')
def reset_password(s, r, u):
    email = need(r.body, 'email', 'Email id is mandatory').lower()
    password = need(r.body, 'password', 'Password is mandatory')
    u = s.by_email(email)
    if not u or email not in s.reset_ok:
        raise ApiError(403, 'Please verify the PIN sent to your e-mail first')
    s.reset_ok.discard(email)
    u['password'] = password
    s.tokens = {t: i for t, i in s.tokens.items() if i != u['id']}
    return {'status': True, 'message': 'Your password has been changed'}


@route('POST', '/api/Users/socialMediaLogin')
def social_login(s, r, u):
    b = r.body
    key = (need(b, 'login_type', 'Login type is mandatory').lower(), str(need(b, 'id', 'Social id is mandatory')))
    if key[0] not in ('facebook', 'instagram'):
        raise ApiError(422, 'Unknown login type')
    email = (b.get('email') or '').strip().lower()
    u = s.users.get(s.social.get(key))
    if not u:
        if not email:
            raise ApiError(422, 'Email id is mandatory')
        u = s.by_email(email) or s.add_user(email, b.get('first_name') or '')
        if u['active']:
            s.social[key] = u['id']
        else:
            s.pending_social[email] = key
    if not u['active'] or s.social.get(key) != u['id']:
        s.new_pin(u)
        raise ApiError(401, 'User is inactive')
    return s.login(u, status=True, message='Login successful')


@route('POST', '/api/Users/tokenVerify')
def token_verify(s, r, u):
    tok = r.body.get('access_token') or r.headers.get('Authorization')
    u = s.users.get(s.tokens.get(tok or ''))
    if not u:
        raise ApiError(401, 'Invalid Access Token')
    return {'accessToken': {'id': tok, 'userId': u['id']}, 'user': s.user_json(u)}


def set_stage(s, u, stage, due):
    stage = s.stage(stage)
    if stage in ('pregnant', 'birth') and not due:
        raise ApiError(422, 'Due date is mandatory for this stage')
    ws = {'onboard_stage': stage, 'stage_due_date': due_date(due) if due else '', 'workout_stage_id': stage}
    u['userWorkoutStage'] = [ws]
    return ws


# During onboarding the app does not count as logged in yet and sends no token here, only the user id.
@route('POST', r'/api/Users/([^/]+)/workoutStage/create')
def create_stage(s, r, u, user_id):
    u = r.user('user') if r.headers.get('Authorization') else s.users.get(unquote(user_id))
    if not u or unquote(user_id) != u['id']:
        raise ApiError(401, 'Authorization Required')
    return set_stage(s, u, need(r.body, 'onboard_stage', 'Stage is mandatory'), r.body.get('stage_due_date'))


@route('POST', '/api/Users/update', 'user')
def update_user(s, r, u):
    if r.body.get('id', u['id']) != u['id']:
        raise ApiError(401, 'Authorization Required')
    u['first_name'] = need(r.body, 'first_name', 'First name is mandatory')
    if r.body.get('onboard_stage'):
        set_stage(s, u, r.body['onboard_stage'], r.body.get('stage_due_date'))
    return s.user_json(u)


@route('GET', '/api/Users/notificationSettings', 'user')
def get_notifications(s, r, u):
    return {'user': u.get('notification') or {'notify_time': 'N/A', 'notify_day': {d: 'no' for d in DAYS}}}


@route('POST', '/api/Users/notificationSettings', 'user')
def post_notifications(s, r, u):
    t = r.body.get('notify_time')
    days = r.body.get('notify_day') or {}
    if t != 'N/A' and not re.fullmatch(r'([01]\d|2[0-3]):[0-5]\d', str(t)):
        raise ApiError(422, 'notify_time must be HH:mm or N/A')
    if any(str(days.get(d, '')).lower() not in ('yes', 'no') for d in DAYS):
        raise ApiError(422, 'notify_day needs yes or no for every day')
    u['notification'] = {'notify_time': t, 'notify_day': {d: days[d].lower() for d in DAYS}}
    return {'user': u['notification']}


@route('POST', '/api/Users/logout', 'user')
def logout(s, r, u):
    s.tokens.pop(r.headers.get('Authorization'), None)
    return 204, b'', None


# ---------------------------------------------------------------- subscription
@route('GET', '/api/Users/subscription/check', 'user')
def check_subscription(s, r, u):
    paid = subscribed(u)
    return {'response': {'status': paid, 'already_subscribed': paid or bool(u.get('already_subscribed'))}}


@route('POST', '/api/Users/subscription', 'user')
def post_subscription(s, r, u):
    need(r.body, 'receipt_data', 'receipt_data is mandatory')
    # There is no store to ask, so no receipt can be verified and nobody becomes paid here.
    raise ApiError(422, 'The store receipt could not be verified')


@route('GET', '/api/SubscriptionCancelReasons', 'user')
def cancel_reasons(s, r, u):
    return s.reasons


@route('POST', '/api/Users/cancelSubscription', 'user')
def cancel_subscription(s, r, u):
    rid = str(need(r.body, 'reason_id', 'Reason is mandatory'))
    if not any(x['id'] == rid for x in s.reasons):
        raise ApiError(422, 'Invalid reason')
    s.cancellations.append({'user_id': u['id'], 'reason_id': rid, 'date': now_iso()})
    out(f"CANCEL {u['email']} {rid}")
    return {'status': True, 'message': 'Your reason has been recorded'}


# ---------------------------------------------------------------- libraries and workouts
def urls(r):
    return {'s3Url': r.base + '/s3/images/', 's3AudioUrl': r.base + '/s3/audio/'}


@route('POST', '/api/SoundLibraries/list', 'user')
def sound_list(s, r, u):
    return {'sound_libraries': {'audio': [{'file_name': f} for f in s.sounds], 's3Url': r.base + '/s3/sounds/'}}


@route('POST', '/api/TextLibraries/list', 'user')
def text_list(s, r, u):
    return {'text_libraries': {'json': [{'id': t['id'], 'file_name': t['file_name']} for t in s.texts.values()]}}


@route('GET', r'/api/TextLibraries/([^/]+)', 'user')
def text_one(s, r, u, tid):
    t = s.texts.get(unquote(tid))
    if not t:
        raise ApiError(404, 'Text library not found')
    return {'textLibrary': [{'id': t['id'], 'file_name': t['file_name']}], 'jsonData': json.dumps(t['content']),
            's3Url': urls(r)['s3Url']}


@route('GET', '/api/WorkoutStages', 'user')
def workout_stages(s, r, u):
    return s.stages


def summary(w):
    return {k: w[k] for k in ('id', 'name', 'status', 'workout_stage_id', 'sequence_no')}


def full(w, r):
    return dict(summary(w), json_content=w['json_content'], **urls(r))


def published(s, stage):
    return sorted((w for w in s.workouts.values() if w['workout_stage_id'] == stage and w['status'] == '1'),
                  key=lambda w: int(w['sequence_no']))


def today_request(s, r, u):
    stage = r.body.get('workout_stage_id') or (u['userWorkoutStage'] or [{}])[0].get('workout_stage_id')
    day = r.body.get('date') or date.today().isoformat()
    try:
        day = date.fromisoformat(day)
    except ValueError:
        raise ApiError(422, 'Invalid date, expected yyyy-MM-dd')
    ws = published(s, s.stage(stage))
    if not ws:
        raise ApiError(404, 'No workout is available for this stage')
    return ws, day


@route('POST', '/api/Workouts/getTodayWorkout', 'user')
def today_workout(s, r, u):
    if not subscribed(u):
        raise ApiError(403, 'An active subscription is required')
    ws, day = today_request(s, r, u)
    return dict(todayWorkout=[full(ws[day.toordinal() % len(ws)], r)], **urls(r))


@route('POST', '/api/Workouts/getFreeWorkout', 'user')
def free_workout(s, r, u):
    ws, _ = today_request(s, r, u)
    return dict(todayWorkout=[full(ws[0], r)], **urls(r))


@route('POST', '/api/Workouts/list', 'admin')
def workout_list(s, r, u):
    b = r.body
    stage = s.stage(b.get('workout_stage_id'))
    text = (b.get('searchValue') or '').strip().lower()
    ws = [w for w in s.workouts.values() if w['workout_stage_id'] == stage and text in w['name'].lower()
          and not (b.get('status') == 'UnPublish' and w['status'] == '2')]
    ws.sort(key=lambda w: int(w['sequence_no']))
    page = max(int(b.get('pageNo') or 1), 1)
    return {'totalCount': len(ws), 'workouts': [summary(w) for w in ws[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]]}


@route('POST', '/api/Workouts/edit', 'admin')
def workout_edit(s, r, u):
    w = s.workouts.get(str(r.body.get('id')))
    if not w or w['workout_stage_id'] != r.body.get('workout_stage_id'):
        raise ApiError(404, 'Workout not found')
    if r.body.get('status') not in (0, 1, 2):
        raise ApiError(422, 'status must be 0, 1 or 2')
    w['status'] = str(r.body['status'])
    return {'workout_stage_id': w['workout_stage_id'], 'id': w['id'], 'status': int(w['status'])}


@route('GET', r'/api/Workouts/([^/]+)', 'admin')
def workout_by_id(s, r, u, wid):
    w = s.workouts.get(unquote(wid))
    if not w:
        raise ApiError(404, 'Workout not found')
    return full(w, r)


# ---------------------------------------------------------------- workout history
@route('POST', '/api/UserWorkouts/complete', 'user')
def complete(s, r, u):
    wid = str(need(r.body, 'workout_id', 'workout_id is mandatory'))
    if wid not in s.workouts:
        raise ApiError(422, 'Invalid workout')
    entry = {'workout_id': wid, 'workout_date': now_iso()}
    u['history'].append(entry)
    return dict(entry, status=True, message='Workout completed')


@route('GET', '/api/UserWorkouts/workoutHistory', 'user')
def history(s, r, u):
    return {'workouts': sorted(u['history'], key=lambda h: h['workout_date'], reverse=True)}


@route('GET', '/api/UserWorkouts/last30DaysWorkout', 'user')
def last30(s, r, u):
    since = now_iso(datetime.now(timezone.utc) - timedelta(days=30))
    return {'wCount': sum(h['workout_date'] >= since for h in u['history'])}


# ---------------------------------------------------------------- file host (the "s3" the API points at)
def exercises(s, wid):
    w = s.workouts.get(wid)
    if not w:
        raise ApiError(404, 'Workout not found')
    return list(dict.fromkeys(e['exercise'] for e in w['json_content']['exercises']))


def zipped(files):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, path in files:
            if path.is_file():
                z.write(path, name)
    return 200, buf.getvalue(), 'application/zip'


def file(path, ctype):
    if not path.is_file():
        raise ApiError(404, 'File not found')
    return 200, path.read_bytes(), ctype


@route('GET', rf'/s3/images/({SAFE})\.zip')
def image_zip(s, r, u, wid):
    master = s.master()
    imgs = [i for e in exercises(s, wid) for k in ('preparationImages', 'demonstrationImages', 'completionImages')
            for i in master.get(e, {}).get(k, [])]
    return zipped((i + '.png', DATA / 'images' / (i + '.png')) for i in dict.fromkeys(imgs))


@route('GET', rf'/s3/audio/({SAFE})_en\.zip')
def audio_zip(s, r, u, wid):
    return zipped((e + '.mp3', DATA / 'audio' / (e + '.mp3')) for e in exercises(s, wid))


@route('GET', rf'/s3/images/({SAFE}\.png)')
def image(s, r, u, name):
    return file(DATA / 'images' / name, 'image/png')


@route('GET', rf'/s3/(?:audio|sounds)/({SAFE}\.mp3)')
def audio(s, r, u, name):
    return file(DATA / 'audio' / name, 'audio/mpeg')


# ---------------------------------------------------------------- Instagram stand-in
@route('GET', '/oauth/authorize')
def insta_authorize(s, r, u):
    redirect = (r.query.get('redirect_uri') or [''])[0]
    if not redirect:
        raise ApiError(400, 'redirect_uri is mandatory')
    token = 'ig' + hashlib.sha1(((r.query.get('client_id') or [''])[0] + redirect).encode()).hexdigest()[:30]
    return 302, b'', redirect + '#access_token=' + token


@route('GET', '/v1/users/self')
def insta_self(s, r, u):
    token = (r.query.get('access_token') or [''])[0]
    if not token:
        return 400, json.dumps({'meta': {'code': 400, 'error_type': 'OAuthParameterException',
                                         'error_message': 'Missing access_token'}}).encode(), 'application/json'
    h = hashlib.sha1(token.encode()).hexdigest()
    return {'data': {'id': str(int(h[:12], 16)), 'username': 'insta_' + h[:8]}}


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    state = None
    lock = threading.Lock()

    def log_message(self, *args):
        pass

    def handle_any(self, method):
        parts = urlsplit(self.path)
        self.query = parse_qs(parts.query)
        self.base = 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            try:
                self.body = json.loads(raw or b'{}')
            except ValueError:
                self.body = None
            if not isinstance(self.body, dict):
                raise ApiError(400, 'Request body must be a JSON object')
            with self.lock:
                result = self.dispatch(method, parts.path)
        except (ValueError, TypeError, AttributeError, KeyError) as e:
            result = self.error(400, 'Malformed request: %s' % e)
        except ApiError as e:
            result = self.error(e.status, e.message)
        status, data, ctype = result if isinstance(result, tuple) else (200, json.dumps(result).encode(), 'application/json')
        self.send_response(status)
        if status == 302:
            self.send_header('Location', ctype)
        elif data:
            self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        out(f'{method} {self.path} {status}')

    def dispatch(self, method, path):
        allowed = False
        for m, rx, fn, auth in ROUTES:
            match = rx.match(path)
            if match and m != method:
                allowed = True
            if match and m == method:
                return fn(self.state, self, self.user(auth), *match.groups())
        raise ApiError(405 if allowed else 404, 'Method not allowed' if allowed else 'There is no method to handle ' + method + ' ' + path)

    def user(self, auth):
        if not auth:
            return None
        tok = self.headers.get('Authorization')
        if not tok:
            raise ApiError(401, 'Authorization Required')
        u = self.state.users.get(self.state.tokens.get(tok))
        if not u:
            raise ApiError(401, 'Invalid Access Token')
        if auth == 'admin' and not is_admin(u):
            raise ApiError(403, 'Only an admin may do this')
        return u

    @staticmethod
    def error(status, message):
        return status, json.dumps({'error': {'statusCode': status, 'message': message}}).encode(), 'application/json'

    def do_GET(self):
        self.handle_any('GET')

    def do_POST(self):
        self.handle_any('POST')


def main():
    p = argparse.ArgumentParser(description='Stand-in for the app server')
    p.add_argument('--port', type=int, default=0)
    p.add_argument('--data', default=str(DATA / 'seed.json'))
    a = p.parse_args()
    Handler.state = State(json.loads(Path(a.data).read_text()))
    httpd = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
    out(f'listening on {httpd.server_port}')
    httpd.serve_forever()


if __name__ == '__main__':
    main()
