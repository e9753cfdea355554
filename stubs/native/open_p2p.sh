#!/bin/sh
# Stand-in for the native P2P program's start script: starts a stand-in P2P process and records
# its pid beside this script.
cd "$(dirname "$0")"
nohup sleep 600 >/dev/null 2>&1 &
echo $! > p2p.pid
