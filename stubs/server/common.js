// Stand-in for the app's own backend, which is not part of the project (see README): seed data,
// geometry, catalogue JSON, pricing, user lookup and small Parse helpers shared by routes.js,
// cloud.js and orders.js. Runs only on this machine, for the app under Robolectric.
'use strict';
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const load = f => JSON.parse(fs.readFileSync(path.join(__dirname, 'data', f), 'utf8'));
const cityData = load('city.json');
const { city, store, delivery_zone, shipping_zone } = cityData;
const catalog = load('catalog.json');
const mk = load('marketing.json');
const places = load('addresses.json').places;

const BASE = process.env.PUBLIC_URL || 'http://127.0.0.1:1337';
const RUNTIME = path.join(__dirname, 'runtime');
const M = { useMasterKey: true };

// ---- numbers, text and time ----
const round = n => Math.round((n + Number.EPSILON) * 100) / 100;
const usd = n => (n < 0 ? '-$' : '$') + Math.abs(n).toFixed(2);
// Parse results are read with hard casts (`as? Double`), and JSON.stringify writes 20.0 as 20, which
// org.json reads as Integer. dec() marks a number; index.js rewrites the mark as a decimal literal.
const DEC = '#dec#';
const dec = n => (n == null ? undefined : DEC + n);
const fixDecimals = text => text.replace(/"#dec#(-?[0-9.e+-]+)"/g, (_, n) => (/[.e]/.test(n) ? n : n + '.0'));
const plain = n => (n == null ? undefined : n);
const iso = t => new Date(t).toISOString();
const slug = s => String(s).toLowerCase().replace(/[^a-z0-9]+/g, '-').replace(/^-|-$/g, '');
const digits = s => String(s || '').replace(/\D/g, '').replace(/^1(?=\d{10}$)/, '');
const clock = t => new Date(t).toLocaleTimeString('en-US', { hour: 'numeric', minute: '2-digit' });
const dayStart = (t, plusDays = 0) => { const d = new Date(t); d.setHours(0, 0, 0, 0); d.setDate(d.getDate() + plusDays); return d.getTime(); };

class HttpError extends Error {
  constructor(status, title, message) { super(message); this.status = status; this.title = title; }
}
const errorJSON = (title, msg) => JSON.stringify({ scy_error_title: title, scy_error_msg: msg });

// ---- geometry ----
function inPolygon([x, y], poly) {
  let inside = false;
  for (let i = 0, j = poly.length - 1; i < poly.length; j = i++) {
    const [xi, yi] = poly[i], [xj, yj] = poly[j];
    if ((yi > y) !== (yj > y) && x < ((xj - xi) * (y - yi)) / (yj - yi) + xi) inside = !inside;
  }
  return inside;
}
// Shipping reaches every place outside the delivery zone but the area where it is not offered.
const zoneOf = pt => {
  const delivery = inPolygon(pt, delivery_zone.polygon);
  return { delivery, shipping: !delivery && !inPolygon(pt, shipping_zone.polygon) };
};
function km([x1, y1], [x2, y2]) {
  const r = Math.PI / 180, a = Math.sin(((y2 - y1) * r) / 2) ** 2 +
    Math.cos(y1 * r) * Math.cos(y2 * r) * Math.sin(((x2 - x1) * r) / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(a));
}

// ---- catalogue ----
const catByTag = {}, catById = {}, byId = {}, bySku = {};
catalog.categories.forEach(c => { catByTag[c.tag] = c; catById[c._id] = c; });
catalog.products.forEach((p, i) => { p.ordinal = i; p.cat_ids = p.cats.map(t => catByTag[t]._id); byId[p._id] = p; bySku[p.sku_id] = p; });
const img = (kind, name) => `${BASE}/images/${kind}/${encodeURIComponent(name)}.png`;
const STAMP = '2024-01-01T00:00:00.000Z';
const findProduct = key => bySku[key] || byId[key];

function variantJSON(p) {
  return { _id: p._id, sku_id: p.sku_id, free_shipping: !!p.free_shipping, soldout: !!p.soldout, price: p.price, ordinal: p.ordinal,
    volume_label: p.volume_label, image: img('product', p.sku_id), image_large: img('product', p.sku_id + '-large'), subtitle: p.subtitle, title: p.title };
}

function productJSON(p, extra, nested) {
  const { cats, cat_ids, group, crv, ingredients, ...rest } = p;
  const out = {
    ...rest, created: STAMP, updated: STAMP, __v: 0, soldout: !!p.soldout, disabled: false, delivery_available: true,
    shipping: !!p.shipping, free_shipping: !!p.free_shipping, special_order: false, is_recipe: !!p.is_recipe,
    is_tobacco: !!p.is_tobacco, no_tax: !!p.no_tax, happy_hour: false, package_qty: p.package_qty || 0,
    package_item_price: p.package_item_price || 0, parent_company: p.company, url_title: slug(p.title),
    image: img('product', p.sku_id), image_large: img('product', p.sku_id + '-large'),
    featured_image: img('featured', p.sku_id), featured_image_web: img('featured', p.sku_id),
    pre_sale_tax: p.price, post_sale_tax: round(p.price * (1 + (p.no_tax ? 0 : store.tax))),
    sale_tax: round(p.no_tax ? 0 : p.price * store.tax), regular_sale_tax: round(p.no_tax ? 0 : p.regular_price * store.tax),
    volume_variants: group ? catalog.products.filter(v => v.group === group).map(variantJSON) : [variantJSON(p)],
    ingredients: nested ? [] : (ingredients || []).map(i => ({
      name: i.name, required: i.required,
      options: i.options.map(o => ({ ...productJSON(byId[o._id], null, true), _id: o._id, qty: o.qty, default: o.default })),
    })),
  };
  return extra ? Object.assign(out, extra) : out;
}

const productsIn = (cat, onlyShipping) =>
  catalog.products.filter(p => p.cat_ids.includes(cat._id) && (!onlyShipping || p.shipping));

function categoryJSON(c, products = [], count = 0) {
  const { root_category_display, gift, ...rest } = c;
  return { ...rest, parent_id: null, icon: img('category', c.tag), pagesLoaded: 0, enabled: count > 0, gift: !!gift,
    root_category_display: root_category_display || [], count, created: STAMP, updated: STAMP, __v: 0,
    analytics: { queryID: 'q-' + c.tag, index: 'products' }, products };
}
// One page of a category: {category, count, products}
function categoryPage(c, page = 0, size = 30, onlyShipping = false) {
  const all = productsIn(c, onlyShipping);
  const products = all.slice(page * size, page * size + size).map(p => productJSON(p));
  return { category: categoryJSON(c, [], all.length), count: all.length, products };
}

// ---- store, hours and delivery slots ----
function storeHours(now) {
  const s = dayStart(now);
  return { open: (s + store.open_hour * 3600e3) / 1000, close: (s + store.close_hour * 3600e3) / 1000 };
}
const isOpen = now => { const h = storeHours(now); return now / 1000 >= h.open && now / 1000 < h.close; };
const etaText = () => `${store.eta_minutes[0]}-${store.eta_minutes[1]} min`;

function slotsFor(now) {
  const dates = [], len = store.slot_minutes * 60e3;
  for (let d = 0; d < store.schedule_days; d++) {
    const day = dayStart(now, d), slots = [];
    for (let t = day + store.open_hour * 3600e3; t + len <= day + store.close_hour * 3600e3; t += len) {
      if (t >= now + 3600e3) slots.push({ start: t, end: t + len, description: `${clock(t)} - ${clock(t + len)}` });
    }
    const mmddyyyy = new Date(day).toLocaleDateString('en-US', { month: '2-digit', day: '2-digit', year: 'numeric' });
    const weekday = new Date(day).toLocaleDateString('en-US', { weekday: 'long' });
    if (slots.length) dates.push({ date: mmddyyyy, day: weekday, description: d === 0 ? 'Today' : d === 1 ? 'Tomorrow' : weekday, slots });
  }
  return dates;
}

function availability(now, pt) {
  const inside = pt ? zoneOf(pt).delivery : true, open = isOpen(now);
  return {
    dates: inside ? slotsFor(now) : [],
    eta: { value: (store.eta_minutes[0] + store.eta_minutes[1]) / 2, display: etaText() },
    hours_text: store.close_hour - store.open_hour >= 24 ? 'Open 24 hours'
      : `Open ${clock(storeHours(now).open * 1000)} - ${clock(storeHours(now).close * 1000)}`,
    immediate_delivery: inside && open, scheduling: inside,
    selection_text: !inside ? 'This address is outside our delivery area' : open ? `Deliver now (${etaText()}) or schedule` : 'Schedule your delivery',
  };
}
const slotValid = (now, start) => slotsFor(now).some(d => d.slots.some(s => s.start === start));

// ---- geocoding over the address list ----
function placeName(p) {
  const street = p.type === 'poi' ? `${p.text}, ${p.address}` : `${p.number} ${p.street}`;
  return `${street}, ${p.city}, ${p.region} ${p.postcode}, United States`;
}
function feature(p) {
  const poi = p.type === 'poi';
  return {
    id: p.id, type: 'Feature', place_type: [p.type], relevance: 1, text: poi ? p.text : p.street, place_name: placeName(p),
    center: [p.lng, p.lat], geometry: { type: 'Point', coordinates: [p.lng, p.lat] },
    ...(poi ? { properties: { address: p.address, category: 'park' } } : { address: p.number, properties: { accuracy: 'rooftop' } }),
    context: [{ id: 'postcode.' + p.postcode, text: p.postcode }, { id: 'place.' + slug(p.city), text: p.city },
      { id: 'region.' + slug(p.region), text: p.region }, { id: 'country.us', text: 'United States', short_code: 'us' }],
  };
}
// Places whose words match most of the query's words (each a word prefix), best first.
function forwardSearch(query, types, near) {
  const words = String(query).toLowerCase().split(/[\s,]+/).filter(Boolean);
  if (!words.length) return [];
  return places.filter(p => !types || types.includes(p.type)).map(p => {
    const have = placeName(p).toLowerCase().split(/[\s,]+/);
    return { p, score: words.filter(w => have.some(h => h.startsWith(w))).length / words.length };
  }).filter(m => m.score >= 0.6)
    .sort((a, b) => b.score - a.score || (near ? km(near, [a.p.lng, a.p.lat]) - km(near, [b.p.lng, b.p.lat]) : 0))
    .map(m => m.p);
}
const reverseSearch = (pt, types) => places.filter(p => !types || types.includes(p.type))
  .map(p => ({ p, d: km(pt, [p.lng, p.lat]) })).filter(m => m.d <= 5).sort((a, b) => a.d - b.d).map(m => m.p);

// ---- Parse helpers and the user of a REST request ----
const Q = cls => new Parse.Query(cls);
async function create(cls, attrs) {
  const o = new Parse.Object(cls);
  o.setACL(new Parse.ACL()); // master key only
  return o.save(attrs, M);
}
// The app's API layer sends X-Parse-Session-Token and/or x-user-id (see /work/coord/cloud-functions.md).
async function userOf(req) {
  if (req.rnUser !== undefined) return req.rnUser;
  let u = null;
  const token = req.get('x-parse-session-token');
  if (token) {
    const s = await Q('_Session').equalTo('sessionToken', token).include('user').first(M);
    if (s && (!s.get('expiresAt') || s.get('expiresAt') > new Date())) u = s.get('user') || null;
  }
  const id = !u && req.get('x-user-id');
  if (id) u = await Q(Parse.User).get(id, M).catch(() => null);
  return (req.rnUser = u);
}
const uidOf = u => (u ? u.id : 'anonymous');

// Where the app delivers: x-lat/x-lng headers (0.0, 0.0 once the app cleared its address), the user's
// lastLocation, the newest saved address, else the store itself.
async function locate(req, u) {
  const lat = parseFloat(req.get('x-lat')), lng = parseFloat(req.get('x-lng'));
  if (!isNaN(lat) && !isNaN(lng) && (lat || lng)) return [lng, lat];
  if (u && u.get('lastLocation')) return [u.get('lastLocation').longitude, u.get('lastLocation').latitude];
  if (u) {
    const a = await Q('SavedAddress').equalTo('userId', u.id).descending('updatedAt').first(M);
    if (a && a.get('data').lat != null) return [a.get('data').lng, a.get('data').lat];
  }
  return store.location;
}

// ---- promos and store credit ----
const promoDef = code => code && mk.promos.find(p => p.code.toUpperCase() === String(code).trim().toUpperCase());
const orderCount = uid => Q('Order').equalTo('userId', uid).count(M);
// Why a user may not use a code, or null.
async function promoProblem(def, u) {
  if (!def) return "That code isn't valid.";
  if (new Date(def.expires) < new Date()) return 'That code has expired.';
  if (!u) return null;
  const used = await Q('UserPromo').equalTo('userId', u.id).equalTo('code', def.code).equalTo('used', true).first(M);
  if (used) return "You've already used that code.";
  if (def.first_order && (await orderCount(u.id)) > 0) return 'That code is for first orders only.';
  return null;
}
// Credit = gift cards sent to the user's email, less credit spent on orders.
async function creditBalance(u) {
  if (!u || !u.get('email')) return 0;
  const cards = await Q('GiftCard').equalTo('recipient', u.get('email').toLowerCase()).limit(1000).find(M);
  const orders = await Q('Order').equalTo('userId', u.id).greaterThan('credit_used', 0).limit(1000).find(M);
  return round(cards.reduce((s, c) => s + c.get('amount'), 0) - orders.reduce((s, o) => s + o.get('credit_used'), 0));
}

// ---- saved addresses, in the form the session lists them ----
const ADDRESS_FIELDS = ['client_id', 'mapbox_id', 'special_case', 'name', 'custom_name', 'street_address', 'unit_number', 'zip_code', 'city',
  'state', 'delivery_notes', 'type', 'icon_type', 'saved', 'recent', 'date_created', 'date_modified', 'date_last_ordered', 'lat', 'lng'];
function addressJSON(a) {
  const d = a.get('data');
  const out = { _id: a.id, location: { coordinates: [{ value: d.lng }, { value: d.lat }] } };
  for (const f of ADDRESS_FIELDS) if (f !== 'lat' && f !== 'lng' && d[f] != null) out[f] = d[f];
  return out;
}

// ---- pricing: the cart and checkout share it ----
// items: [{sku, qty}]; promo: a promo definition or {value_type: 'credit', val}; shipping: null for
// on-demand delivery, else the chosen shipping option (or {} when none chosen yet).
function quote(items, { promo, shipping } = {}) {
  const lines = items.map(i => ({ p: bySku[i.sku], qty: Math.floor(i.qty) })).filter(l => l.p && l.qty > 0);
  const avail = lines.filter(l => !l.p.soldout);
  const lineTotal = ({ p, qty }) => round(p.price * qty -
    (p.package_qty && qty >= p.package_qty ? (p.price - p.package_item_price) * p.package_qty * Math.floor(qty / p.package_qty) : 0));
  const sum = (ls, f) => round(ls.reduce((s, l) => s + f(l), 0));
  const subtotal = sum(avail, lineTotal);
  const tax = round(sum(avail, l => (l.p.no_tax ? 0 : lineTotal(l))) * store.tax);
  const crv = sum(avail, l => (l.p.crv || 0) * l.qty);
  const local_tax = 0;
  const freeDelivery = !shipping && subtotal >= store.free_delivery_over;
  const delivery_fee = !avail.length ? 0 : shipping ? shipping.shipping_fee || 0 : freeDelivery ? 0 : city.delivery_fee;
  let discount = 0;
  if (promo && avail.length && !(promo.min_subtotal > subtotal)) {
    const t = promo.value_type, skuLine = avail.find(l => l.p.sku_id === promo.sku);
    discount = t === '$' ? Math.min(promo.val, subtotal) : t === '%' ? subtotal * promo.val
      : t === 'sku' ? (skuLine ? skuLine.p.price : 0) : t === 'credit' ? Math.min(promo.val, subtotal + tax + crv + delivery_fee) : 0;
    discount = round(discount);
  }
  const total = round(Math.max(0, subtotal + tax + crv + local_tax + delivery_fee - discount));
  const line_items = [
    { index: 0, format: 'SUBTOTAL', title: 'Subtotal', value: subtotal, display: usd(subtotal) },
    { index: 1, format: 'TAX', title: 'Taxes & Fees', value: round(tax + crv + local_tax), display: usd(tax + crv + local_tax) },
    { index: 2, format: 'DELIVERY_FEE', title: shipping ? 'Shipping' : 'Delivery Fee', value: delivery_fee,
      display: freeDelivery && avail.length ? `Free included ${usd(city.delivery_fee)}` : usd(delivery_fee) },
  ];
  if (discount) line_items.push({ index: 3, format: 'PROMO', title: promo.label || 'Promo', value: -discount, display: usd(-discount) });
  line_items.push({ index: 4, format: 'TOTAL', title: 'Total', value: total, display: usd(total) });
  return { lines, avail, lineTotal, subtotal, tax, crv, local_tax, delivery_fee, discount, total, line_items,
    hasTobacco: avail.some(l => l.p.is_tobacco), hasNonTobacco: avail.some(l => !l.p.is_tobacco) };
}

// ---- files written for a person to read: mail, SMS, Customer.io calls ----
function record(dir, name, obj) {
  const d = path.join(RUNTIME, dir);
  fs.mkdirSync(d, { recursive: true });
  const file = path.join(d, `${Date.now()}-${String(name || 'unknown').replace(/[^\w.@+-]/g, '_')}.json`);
  fs.writeFileSync(file, JSON.stringify({ at: iso(Date.now()), ...obj }, null, 2));
  return file;
}

// ---- placeholder images: one solid colour per name, as a small PNG ----
const pngCache = new Map();
function png(name, size = 64) {
  if (pngCache.has(name)) return pngCache.get(name);
  let h = 0;
  for (const ch of name) h = (h * 31 + ch.charCodeAt(0)) >>> 0;
  const rgb = [64 + (h & 127), 64 + ((h >> 7) & 127), 64 + ((h >> 14) & 127)];
  const row = Buffer.alloc(1 + size * 3);
  for (let x = 0; x < size; x++) row.set(rgb, 1 + x * 3);
  const chunk = (type, data) => {
    const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
    len.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr.set([8, 2, 0, 0, 0], 8);
  const out = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
  pngCache.set(name, out);
  return out;
}

module.exports = {
  cityData, city, store, delivery_zone, shipping_zone, catalog, mk, places, BASE, RUNTIME, M, round, usd, DEC, dec, plain,
  fixDecimals, iso, slug, digits, clock, dayStart, HttpError, errorJSON, inPolygon, zoneOf, km, catByTag, catById, byId, bySku,
  img, findProduct, productJSON, productsIn, categoryJSON, categoryPage, storeHours, isOpen, etaText, availability, slotValid,
  feature, forwardSearch, ADDRESS_FIELDS, addressJSON, reverseSearch, Q, create, userOf, uidOf, locate, promoDef, orderCount, promoProblem,
  creditBalance, quote, record, png,
};
