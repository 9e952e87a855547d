#!/usr/bin/env python3
"""Stand-in for the social network's API server, which can't be had here.

Serves the departments, doctors, seven-day schedules, follows, bookings and one-to-one chat rooms
that the app reads and writes, computed from a data file read at start (stubs/data.json, or the
path given as the first argument) and from its own state, kept while it runs. Every call is a POST
form to /<name> answering {"data": ...}; a refusal answers an HTTP error with {"msg": ...}.
GET /avatars/<file> serves the placeholder avatars beside this file.

    python3 stubs/server.py [data.json] [--port 8795]
"""
import datetime
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))


class ApiError(Exception):
    def __init__(self, status, msg):
        super().__init__(msg)
        self.status = status


class Store:
    def __init__(self, data):
        self.user = data['user']
        self.departments = data['departments']
        self.doctors = data['doctors']
        self.follows = {str(uid) for uid in self.user.get('follows', [])}
        self.booked = set()
        self.rooms = {}
        for room in data.get('rooms', []):
            self.rooms[self.room_id(room['uid'])] = list(room['messages'])

    def room_id(self, uid):
        return '%s_%s' % tuple(sorted([str(self.user['uid']), str(uid)]))

    def uname(self, uid):
        if str(uid) == str(self.user['uid']):
            return self.user['uname']
        return self.doctor_by_uid(uid)['uname']

    def doctor_by_uid(self, uid):
        for doctor in self.doctors:
            if str(doctor['uid']) == str(uid):
                return doctor
        raise ApiError(404, '用户不存在')

    def week(self, doctor):
        """Seven lists of (timestamp, week_time_id), day 0 being today, from the weekly schedule."""
        today = datetime.date.today()
        days = []
        for i in range(7):
            day = today + datetime.timedelta(days=i)
            slots = []
            for hhmm in doctor['schedule'].get(str(day.isoweekday()), []):
                hour, minute = (int(part) for part in hhmm.split(':'))
                start = datetime.datetime(day.year, day.month, day.day, hour, minute)
                slots.append((int(time.mktime(start.timetuple())),
                              '%s-%s-%02d%02d' % (doctor['doctor_id'], day.strftime('%Y%m%d'), hour, minute)))
            days.append(slots)
        return days

    def doctor_json(self, doctor, host, with_lists=False):
        department = next(d for d in self.departments if d['hdepartment_id'] == doctor['hdepartment_id'])
        out = {
            'doctor_id': doctor['doctor_id'], 'doctor_name': doctor['doctor_name'],
            'uid': str(doctor['uid']), 'uname': doctor['uname'],
            'head_image': {'title': 'http://%s/avatars/%s' % (host, doctor['avatar'])},
            'follow_status': {'hospital_id': '1' if str(doctor['uid']) in self.follows else '0'},
            'hdepartment': {'title': department['title']},
            'doctor_title': doctor['title'], 'experience': doctor['experience'],
            'career_background': doctor['career_background'], 'good_at': doctor['good_at'],
        }
        if with_lists:
            out['lists'] = {'list': [[{'timestamp': str(ts), 'week_time_id': wid}
                                      for ts, wid in day if wid not in self.booked]
                                     for day in self.week(doctor)]}
        return out

    def hdepartments(self, form, host):
        return self.departments

    def doctors_page(self, form, host):
        department = form.get('hdepartment_id', '0')
        page, count = int(form.get('page', '1')), int(form.get('count', '10'))
        found = [d for d in self.doctors if department == '0' or d['hdepartment_id'] == department]
        return [self.doctor_json(d, host) for d in found[(page - 1) * count:page * count]]

    def doctor_info(self, form, host):
        doctor_id, name = form.get('doctor_id'), form.get('doctor_name')
        for doctor in self.doctors:
            if (doctor['doctor_id'] == doctor_id) if doctor_id else (doctor['doctor_name'] == name):
                return self.doctor_json(doctor, host, True)
        raise ApiError(404, '没有找到这位医生')

    def follow(self, form, host):
        self.doctor_by_uid(form.get('uid'))
        self.follows.add(form['uid'])
        return '关注成功'

    def unfollow(self, form, host):
        self.doctor_by_uid(form.get('uid'))
        self.follows.discard(form['uid'])
        return '取消关注成功'

    def order(self, form, host):
        week_time_id = form.get('week_time_id')
        if not any(wid == week_time_id for d in self.doctors for day in self.week(d) for _, wid in day):
            raise ApiError(404, '预约时间不存在')
        if week_time_id in self.booked:
            raise ApiError(409, '该时间已被预约')
        self.booked.add(week_time_id)
        return '预约成功'

    def chat_room(self, form, host):
        self.doctor_by_uid(form.get('uid'))
        room_id = self.room_id(form['uid'])
        self.rooms.setdefault(room_id, [])
        return room_id

    def messages(self, room_id):
        if room_id not in self.rooms:
            raise ApiError(404, '聊天室不存在')
        return self.rooms[room_id]

    def chat_messages(self, form, host):
        return [{'uname': self.uname(m['uid']), 'content': m['content']} for m in self.messages(form.get('room_id'))]

    def chat_send(self, form, host):
        messages = self.messages(form.get('room_id'))
        content = form.get('content', '').strip()
        if not content:
            raise ApiError(400, '消息不能为空')
        messages.append({'uid': self.user['uid'], 'content': content})
        return {'uname': self.user['uname'], 'content': content}


CALLS = {'hdepartments': Store.hdepartments, 'doctors': Store.doctors_page, 'doctor_info': Store.doctor_info,
         'follow': Store.follow, 'unfollow': Store.unfollow, 'order': Store.order,
         'chat_room': Store.chat_room, 'chat_messages': Store.chat_messages, 'chat_send': Store.chat_send}


class Handler(BaseHTTPRequestHandler):
    store = None

    def answer(self, status, body, kind='application/json; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8')).items()}
        call = CALLS.get(self.path.strip('/'))
        try:
            if call is None:
                raise ApiError(404, '没有这个接口')
            status, body = 200, {'data': call(self.store, form, self.headers.get('Host'))}
        except ApiError as e:
            status, body = e.status, {'msg': str(e)}
        except (KeyError, ValueError) as e:
            status, body = 400, {'msg': '参数错误: %s' % e}
        self.answer(status, json.dumps(body, ensure_ascii=False).encode('utf-8'))

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(HERE, 'avatars', name)
        if self.path.startswith('/avatars/') and os.path.isfile(path):
            with open(path, 'rb') as f:
                self.answer(200, f.read(), 'image/png')
        else:
            self.answer(404, b'{"msg": "not found"}')

    def log_message(self, *args):
        pass


def main(argv):
    port = 8795
    if '--port' in argv:
        i = argv.index('--port')
        port = int(argv[i + 1])
        argv = argv[:i] + argv[i + 2:]
    with open(argv[0] if argv else os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
        Handler.store = Store(json.load(f))
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stand-in API server on http://127.0.0.1:%d/' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main(sys.argv[1:])
