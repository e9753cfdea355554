#!/bin/sh
# Stand-in for the native P2P program's stop script: stops the process open_p2p.sh recorded.
cd "$(dirname "$0")"
[ -f p2p.pid ] && kill "$(cat p2p.pid)" 2>/dev/null
rm -f p2p.pid
