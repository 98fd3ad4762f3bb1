// Stand-in for the chat app's backend: socket.io events, the HTTP API (uploads, block list) and the
// store page, all in one process. All state is kept in memory and is lost when the process stops.
// Start: `node stubs/server/server.js` (or `npm start --prefix stubs/server`).
// Env: PORT (HTTP + socket.io, default 5000), TLS_PORT (HTTPS with a self-signed cert, default 5443).
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const os = require('os');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const busboy = require('busboy');
const selfsigned = require('selfsigned');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 5000;
const TLS_PORT = Number(process.env.TLS_PORT) || 5443;
const UPLOADS = path.join(os.tmpdir(), 'chat-stand-in-uploads');
const PLACEHOLDER_URL = `http://localhost:${PORT}/placeholder.png`;
const TYPING_MS = 6000;
const ONLINE = 'آنلاین', OFFLINE = 'آفلاین';
const NOT_FOUND = { result: 'fail', body: 'account not found' };
fs.mkdirSync(UPLOADS, { recursive: true });

// ---- state ----
const users = new Map();   // username -> user record
const sockets = new Map(); // username -> Set of connected sockets bound to it
const chats = new Map();   // "a|b" (sorted pair) -> [{message, time, username_sender, username_receiver}], oldest first

const pairKey = (a, b) => [a, b].sort().join('|');
const isOnline = (u) => (sockets.get(u) || new Set()).size > 0;
const str = (v) => (v === undefined || v === null ? '' : String(v));
const pad = (n) => String(n).padStart(2, '0');
function now() {
  const d = new Date();
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}`;
}

// A friends_list entry for viewer V about user U.
function entry(V, U, suggested) {
  const u = users.get(U), v = users.get(V);
  return {
    username: u.username, name: u.name, age: u.age, jensiat: u.jensiat, ostan: u.ostan,
    about: u.about, profile: u.profile,
    online: isOnline(U) ? ONLINE : OFFLINE,
    is_suggested: suggested,
    is_blocked: !!(v && v.blocked.has(U)),
    is_typing: u.typingTo === V && Date.now() < u.typingUntil ? `is_typing:${V}` : '',
    chats: (chats.get(pairKey(V, U)) || []).slice().reverse(),
  };
}

// The initialize_ payload for user V.
function payload(V) {
  const v = users.get(V);
  const friends = [...v.friends].filter((f) => f !== V && users.has(f));
  const others = [...users.keys()].filter((u) => u !== V && !v.friends.has(u));
  return {
    result: 'success',
    user_details: {
      username: v.username, name: v.name, age: v.age, jensiat: v.jensiat, ostan: v.ostan,
      licence_time: v.licence_time, profile: v.profile, about: v.about,
      ChatFakePassed: v.ChatFakePassed, show_pm_default: v.show_pm_default,
    },
    friends_list: friends.map((f) => entry(V, f, false)).concat(others.map((u) => entry(V, u, true))),
  };
}

// Toggles T in V's blocked set; returns the reply body.
function toggleBlock(V, T) {
  const b = users.get(V).blocked;
  if (b.has(T)) { b.delete(T); return { result: 'success', body: 'آنبلاک شد' }; }
  b.add(T);
  return { result: 'success', body: 'بلاک شد' };
}

function emitTo(username, event, obj) {
  for (const s of sockets.get(username) || []) s.emit(event, obj);
}

// ---- socket.io ----
function bind(socket, username) {
  if (socket.data.username && socket.data.username !== username) unbind(socket);
  socket.data.username = username;
  if (!sockets.has(username)) sockets.set(username, new Set());
  sockets.get(username).add(socket);
}
function unbind(socket) {
  const set = sockets.get(socket.data.username);
  if (set) { set.delete(socket); if (!set.size) sockets.delete(socket.data.username); }
}

function setupSocket(io) {
  io.on('connection', (socket) => {
    // Every event carries one JSON object (the Java client may also send it as a string).
    const on = (name, fn) => socket.on(name, (arg) => {
      let d = arg;
      if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { d = {}; } }
      d = d && typeof d === 'object' ? d : {};
      try {
        const reply = fn(d);
        if (reply) socket.emit(name, reply);
      } catch (e) { console.error(`${name} failed:`, e); }
    });
    // Both usernames must be known for the pair events.
    const pair = (d, fn) => (users.has(str(d.username)) && users.has(str(d.username_target))
      ? fn(str(d.username), str(d.username_target)) : NOT_FOUND);

    on('initialize_', (d) => {
      const V = str(d.username);
      if (!V) return NOT_FOUND;
      bind(socket, V);
      const v = users.get(V);
      if (!v) return NOT_FOUND;
      const tok = str(d.token_fcm).trim();
      if (tok && tok !== 'null') v.token_fcm = tok;
      return payload(V);
    });

    on('signup_', (d) => {
      const V = str(d.username), name = str(d.name).trim(), age = str(d.age).trim();
      if (!V) return NOT_FOUND;
      if (!name) return { result: 'fail', body: 'نام را وارد کنید' };
      if (!/^\d+$/.test(age)) return { result: 'fail', body: 'سن نامعتبر است' };
      let u = users.get(V);
      if (!u) {
        u = { username: V, profile: PLACEHOLDER_URL, licence_time: '0', ChatFakePassed: false,
          show_pm_default: true, token_fcm: '', blocked: new Set(), friends: new Set(),
          reported: [], typingTo: '', typingUntil: 0 };
        users.set(V, u);
      }
      Object.assign(u, { name, age, jensiat: str(d.jensiat), ostan: str(d.ostan), about: str(d.about) });
      if (typeof d.file === 'string' && d.file.trim()) u.profile = d.file.trim();
      const tok = str(d.token_fcm).trim();
      if (tok && tok !== 'null') u.token_fcm = tok;
      bind(socket, V);
      console.log(`signup_ ${V} (${name})`);
      return { result: 'success' };
    });

    on('search_', (d) => {
      const V = str(d.username);
      if (!users.has(V)) return NOT_FOUND;
      const me = users.get(V), type = str(d.type), ostan = str(d.ostan).trim();
      const min = Number(str(d.age_min).trim() || 0), max = Number(str(d.age_max).trim() || Infinity);
      const match = {
        random: () => true,
        online: (u) => isOnline(u.username),
        ostan: (u) => u.ostan === (ostan || me.ostan),
        custom: (u) => u.jensiat === str(d.male_female) && Number(u.age) >= min && Number(u.age) <= max
          && (!ostan || u.ostan === ostan),
      }[type] || (() => true);
      const list = [...users.values()].filter((u) => u.username !== V && match(u));
      return { result: 'success', friends_list: list.map((u) => entry(V, u.username, false)) };
    });

    on('SendMessage_', (d) => {
      const V = str(d.username), R = str(d.username_receiver);
      if (str(d.username_sender) === 'update') { // typing notice: relay only, no reply, nothing stored
        if (!users.has(V) || !users.has(R)) return null;
        Object.assign(users.get(V), { typingTo: R, typingUntil: Date.now() + TYPING_MS });
        emitTo(R, 'SendMessage_', { ...payload(R), body: 'is_typing' });
        return null;
      }
      const s = users.get(V);
      if (!s) return NOT_FOUND;
      if (!(Number(s.licence_time) > 0)) return { result: 'fail', body: 'ابتدا اشتراک تهیه کنید' };
      const r = users.get(R);
      if (!r) return NOT_FOUND;
      if (r.blocked.has(V)) return { result: 'fail', body: 'شما توسط این کاربر بلاک شده اید' };
      const key = pairKey(V, R);
      if (!chats.has(key)) chats.set(key, []);
      chats.get(key).push({ message: str(d.message), time: now(), username_sender: V, username_receiver: R });
      s.friends.add(R); r.friends.add(V);
      s.typingUntil = 0;
      emitTo(V, 'SendMessage_', payload(V));
      if (R !== V) emitTo(R, 'SendMessage_', payload(R));
      return null;
    });

    on('RemoveFriend_', (d) => pair(d, (V, T) => {
      users.get(V).friends.delete(T); users.get(T).friends.delete(V);
      return { result: 'success', body: 'از لیست دوستان حذف شد' };
    }));

    on('ClearChats_', (d) => pair(d, (V, T) => {
      chats.delete(pairKey(V, T));
      return { result: 'success', body: 'پیام ها حذف شدند' };
    }));

    on('report_', (d) => pair(d, (V, T) => {
      users.get(V).reported.push({ target: T, time: now() });
      console.log(`report_ ${V} reported ${T}`);
      return { result: 'success', body: 'گزارش ارسال شد' };
    }));

    on('BlockUnblock_', (d) => pair(d, toggleBlock));

    on('NotificationViewProfile_', (d) => {
      console.log(`NotificationViewProfile_ ${str(d.username)} (${str(d.name)}) viewed ${str(d.username_target)}'s profile (push not sent)`);
      return null;
    });

    on('ChatFakePassedInsert_', (d) => {
      const u = users.get(str(d.username));
      if (u) u.ChatFakePassed = true;
      return null;
    });

    socket.on('disconnect', () => unbind(socket));
  });
}

// ---- placeholder PNG (64x64, one colour), built in code ----
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, data) {
  const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
function solidPng(size, [r, g, b]) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4);
  ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill([r, g, b]).flat())]);
  const raw = Buffer.concat(Array(size).fill(row));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
const PLACEHOLDER = solidPng(64, [158, 158, 158]);

// ---- HTTP ----
function sendJson(res, obj) {
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(obj));
}

function handleUpload(req, res) {
  let saved = null, pending = 0, finished = false;
  const done = () => {
    if (!finished || pending) return;
    sendJson(res, saved ? { result: 'success', body: `https://localhost:${TLS_PORT}/uploads/${saved}` }
      : { result: 'fail', body: 'فایلی ارسال نشد' });
  };
  let bb;
  try { bb = busboy({ headers: req.headers }); } catch (e) { return sendJson(res, { result: 'fail', body: 'فایلی ارسال نشد' }); }
  bb.on('file', (field, stream) => {
    if (field !== 'file' || saved) return stream.resume();
    const name = `${crypto.randomBytes(12).toString('hex')}.jpg`;
    saved = name; pending++;
    stream.pipe(fs.createWriteStream(path.join(UPLOADS, name))).on('close', () => { pending--; done(); });
  });
  bb.on('close', () => { finished = true; done(); });
  bb.on('error', () => sendJson(res, { result: 'fail', body: 'فایلی ارسال نشد' }));
  req.pipe(bb);
}

function handleForm(req, res) {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (c) => { body += c; });
  req.on('end', () => {
    const q = new URLSearchParams(body), V = q.get('username') || '', T = q.get('username_target') || '';
    const cmd = q.get('command');
    if (cmd === 'BlockList') {
      if (!users.has(V)) return sendJson(res, NOT_FOUND);
      const list = [...users.get(V).blocked].filter((u) => users.has(u)).map((u) => users.get(u));
      return sendJson(res, { result: 'success', block_list: list.map((u) => ({ username: u.username, name: u.name, profile: u.profile })) });
    }
    if (cmd === 'BlockUnblock') {
      if (!users.has(V) || !users.has(T)) return sendJson(res, NOT_FOUND);
      return sendJson(res, toggleBlock(V, T));
    }
    sendJson(res, { result: 'fail', body: 'دستور نامعتبر' });
  });
}

function storePage(username) {
  const u = users.get(username);
  const days = u ? u.licence_time : '0';
  return `<!DOCTYPE html>
<html lang="fa" dir="rtl"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>فروشگاه</title></head>
<body style="font-family:sans-serif;text-align:center;padding:2em">
<h2>اشتراک شما: ${days} روز</h2>
<p>وضعیت: پرداخت نشده</p>
<p>پرداخت در این نسخه آزمایشی در دسترس نیست.</p>
</body></html>`;
}

function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const p = url.pathname.replace(/\/+$/, '') || '/';
  if (req.method === 'POST' && p === '/api') {
    return /^multipart\/form-data/i.test(req.headers['content-type'] || '') ? handleUpload(req, res) : handleForm(req, res);
  }
  if (req.method === 'GET' || req.method === 'HEAD') {
    if (p === '/placeholder.png') {
      res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': PLACEHOLDER.length });
      return res.end(req.method === 'HEAD' ? undefined : PLACEHOLDER);
    }
    const m = /^\/uploads\/([0-9a-f]+\.jpg)$/.exec(p);
    if (m && fs.existsSync(path.join(UPLOADS, m[1]))) {
      res.writeHead(200, { 'Content-Type': 'image/jpeg' });
      return req.method === 'HEAD' ? res.end() : fs.createReadStream(path.join(UPLOADS, m[1])).pipe(res);
    }
    if (p === '/store') {
      res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
      return res.end(storePage(url.searchParams.get('username') || ''));
    }
  }
  res.writeHead(404, { 'Content-Type': 'text/plain; charset=utf-8' });
  res.end('not found');
}

function listen(server, port, label) {
  return new Promise((resolve) => {
    server.once('error', (e) => {
      console.error(e.code === 'EADDRINUSE'
        ? `stand-in backend: ${label} port ${port} is already in use (set ${label === 'https' ? 'TLS_PORT' : 'PORT'} to another port)`
        : `stand-in backend: cannot listen on ${label} port ${port}: ${e.message}`);
      process.exit(1);
    });
    server.listen(port, resolve); // no host: all interfaces, IPv4 and IPv6, so `localhost` works either way
  });
}

async function main() {
  const pems = await selfsigned.generate([{ name: 'commonName', value: 'localhost' }],
    { keySize: 2048, algorithm: 'sha256' });
  const httpServer = http.createServer(handle);
  const httpsServer = https.createServer({ key: pems.private, cert: pems.cert }, handle);
  setupSocket(new Server(httpServer, { cors: { origin: '*' } }));
  await listen(httpServer, PORT, 'http');
  await listen(httpsServer, TLS_PORT, 'https');
  console.log(`stand-in backend listening on ${PORT} (https ${TLS_PORT})`);
}

main().catch((e) => { console.error('stand-in backend failed to start:', e.message); process.exit(1); });
