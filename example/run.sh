#!/bin/sh
# Runs example/Example.java on a copy of example/data in target/example; build first (mvn -B test).
set -e
cd "$(dirname "$0")/.."
rm -rf target/example
cp -r example/data target/example
cp target/libJETreat.so target/example
cd target/example
PATH="$PWD/../../stubs:$PATH" java -cp ../classes ../../example/Example.java
