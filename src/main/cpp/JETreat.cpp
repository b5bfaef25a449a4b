/*
 * The native side of org.zalvilio.util.jni.JETreat: the joint entropy treatment of the
 * phylogenetic profiles that PPM prepares. The arguments come in the order PPM passes them:
 * the joint entropy cutoff, the number of taxa, the seed id file, the taxon file, the E value
 * file ("id\ttaxon\tevalue"), the result file and the profile file to write.
 */
#include <jni.h>

#include <cmath>
#include <fstream>
#include <sstream>
#include <string>
#include <unordered_map>
#include <vector>

namespace {

std::string toString(JNIEnv *env, jstring s) {
	const char *c = env->GetStringUTFChars(s, nullptr);
	std::string r(c);
	env->ReleaseStringUTFChars(s, c);
	return r;
}

/** -sum p log2 p over the given counts out of n. */
double entropy(std::initializer_list<int> counts, int n) {
	double h = 0.0;
	for (int c : counts) {
		if (c == 0) continue;
		double p = (double) c / n;
		h -= p * std::log2(p);
	}
	return h;
}

}

extern "C" JNIEXPORT void JNICALL Java_org_zalvilio_util_jni_JETreat_doJointEntropyTreat(
		JNIEnv *env, jclass, jdouble cutoff, jint taxNum, jstring giFile, jstring taxFile,
		jstring eValueFile, jstring resultFile, jstring profileFile) {
	std::vector<std::string> ids;
	std::unordered_map<std::string, int> idIndex, taxIndex;
	std::string line;

	std::ifstream giIn(toString(env, giFile));
	while (std::getline(giIn, line)) {
		std::istringstream ss(line);
		std::string id;
		if (ss >> id && !idIndex.count(id)) {
			idIndex[id] = ids.size();
			ids.push_back(id);
		}
	}
	// Taxa index the profile positions in file order; only the first taxNum lines count.
	std::ifstream taxIn(toString(env, taxFile));
	for (int t = 0; t < taxNum && std::getline(taxIn, line);) {
		std::istringstream ss(line);
		std::string tax;
		if (ss >> tax) taxIndex[tax] = t++;
	}

	int n = taxNum > 0 ? taxNum : 0;
	std::vector<std::vector<char>> profile(ids.size(), std::vector<char>(n, 0));
	std::vector<int> ones(ids.size(), 0);
	// Every line of the E value file is a hit within PPM's cutoff; ids or taxa outside the two
	// lists are ignored.
	std::ifstream eIn(toString(env, eValueFile));
	while (std::getline(eIn, line)) {
		std::istringstream ss(line);
		std::string id, tax;
		if (!(ss >> id >> tax)) continue;
		auto i = idIndex.find(id);
		auto t = taxIndex.find(tax);
		if (i == idIndex.end() || t == taxIndex.end() || profile[i->second][t->second]) continue;
		profile[i->second][t->second] = 1;
		ones[i->second]++;
	}

	std::ofstream profileOut(toString(env, profileFile));
	for (size_t i = 0; i < ids.size(); i++) {
		profileOut << ids[i];
		for (int t = 0; t < n; t++) profileOut << '\t' << (int) profile[i][t];
		profileOut << '\n';
	}

	// Each profile's own entropy H(X), used for every pair it is in.
	std::vector<double> h(ids.size());
	for (size_t i = 0; i < ids.size(); i++) h[i] = entropy({ones[i], n - ones[i]}, n);

	// A pair is written when its distance D = 1 - I(X;Y)/H(X,Y) is at most the cutoff, with the
	// score 1 - D, so identical varying profiles score 1.
	std::ofstream resultOut(toString(env, resultFile));
	resultOut.precision(12);
	for (size_t a = 0; a < ids.size(); a++) {
		for (size_t b = a + 1; b < ids.size(); b++) {
			int n11 = 0;
			for (int t = 0; t < n; t++) n11 += profile[a][t] & profile[b][t];
			int n10 = ones[a] - n11, n01 = ones[b] - n11;
			double hXY = entropy({n11, n10, n01, n - n11 - n10 - n01}, n);
			if (hXY == 0.0) continue;
			double d = 1.0 - (h[a] + h[b] - hXY) / hXY;
			if (d <= cutoff) resultOut << ids[a] << '\t' << ids[b] << '\t' << 1.0 - d << '\n';
		}
	}
}
